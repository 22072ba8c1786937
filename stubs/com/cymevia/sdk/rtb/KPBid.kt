// Stand-in for the ad SDK's (cymevia) bid: asked for through a bid manager, or rebuilt from its OpenRTB
// answer; it expires "exp" seconds after the answer came.
package com.cymevia.sdk.rtb

import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader

open class KPBid {
    private val manager: KPBidManager?
    private var response: KPBidResponse? = null
    private var receivedAt = 0L
    var id: String
        private set
    var rtbResponse: String = ""
        private set

    constructor(manager: KPBidManager) {
        this.manager = manager
        id = "bid-" + System.identityHashCode(this)
    }

    constructor(bidResponseStr: String) {
        manager = null
        KPBidResponse.decode(bidResponseStr)?.let { setBidResponse(it) }
        id = KPFullScreenAdLoader.generateInstanceIdFromString(bidResponseStr)
    }

    val isClosed: Boolean get() = manager?.isClosed ?: false
    val isExpired: Boolean
        get() = response.let { it != null && it.getExp() >= 0 && System.currentTimeMillis() - receivedAt > it.getExp() * 1000L }
    val isLoaded: Boolean get() = response != null && (manager?.isLoaded ?: true)

    fun setBidResponse(bidResponse: KPBidResponse) {
        response = bidResponse
        rtbResponse = bidResponse.jsonStr ?: ""
        receivedAt = System.currentTimeMillis()
    }

    fun requestBid() {
        manager?.load()
    }

    fun processLoadFromBid(): Result<KPBid> = when {
        response == null -> Result.failure(KPError(KPError.LOAD_FAILED_BAD_RESPONSE, "Load failed"))
        isExpired -> Result.failure(KPError(KPError.BID_EXPIRED, "Bid expired"))
        isClosed -> Result.failure(KPError(KPError.BID_CLOSED, "Bid closed"))
        else -> Result.success(this)
    }
}
