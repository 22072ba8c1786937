// Stand-in for the ad SDK's (dorlebex) rewarded bid callback: hands the bid answer on to the brand callback.
package net.dorlebex.ads.fullscreen.rewarded

import com.cymevia.sdk.KPError
import com.cymevia.sdk.rtb.KPBidRequestCallback
import net.dorlebex.rtb.DorlebexBidCallback
import net.dorlebex.sdk.DorlebexError

class RewardedBidRequestCallback(private val callback: DorlebexBidCallback) : KPBidRequestCallback {
    override fun onBidSuccess(bidResponse: String) = callback.onBidSuccess(bidResponse)
    override fun onBidFailure(error: KPError) = callback.onBidFailure(DorlebexError(error.code, error.message))
}
