// Stand-in for the ad SDK's (cymevia) bid callback; a bid answer reaches the brand callbacks as its OpenRTB text.
package com.cymevia.sdk.rtb

import com.cymevia.sdk.KPError

interface KPBidRequestCallback {
    fun onBidSuccess(bidResponse: String)
    fun onBidFailure(error: KPError)
    fun onBidResponse(bid: KPBid) = onBidSuccess(bid.rtbResponse)
    fun onError(error: KPError) = onBidFailure(error)
}
