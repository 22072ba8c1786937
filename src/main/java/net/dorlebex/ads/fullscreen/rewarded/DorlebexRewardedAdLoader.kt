package net.dorlebex.ads.fullscreen.rewarded

import android.app.Activity

import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader
import com.cymevia.sdk.ads.fullscreen.KPRewardedAdCallback

import kotlin.LazyThreadSafetyMode

import net.dorlebex.sdk.DorlebexError

/**
 * Only one loader exists per process; construction goes through the lazily built instance, so
 * every rewarded load shares the base loader's state.
 */
class DorlebexRewardedAdLoader private constructor() : KPFullScreenAdLoader() {

    companion object {
        val instance: DorlebexRewardedAdLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DorlebexRewardedAdLoader() }
    }

    /**
     * Overrides the base factory so loaded full-screen ads are DorlebexRewardedAd, which is what
     * makes the casts in loadAd hold.
     */
    override fun getNewAdInstance(activity: Activity, instanceId: String, rtbResponse: String): KPFullScreenAd {
        return DorlebexRewardedAd(activity, instanceId, rtbResponse)
    }
    
    internal fun loadAd(activity: Activity,
                        instanceId: String,
                        rtbResponse : String = "",
                        callback: DorlebexRewardedAdCallback) {
        // Adapts the base callback to the Dorlebex one; each cast assumes the ad came from
        // getNewAdInstance above.
        loadFullScreenAd(activity,instanceId, rtbResponse,object : KPRewardedAdCallback<KPFullScreenAd> {
            override fun onAdClosed(ad: KPFullScreenAd) {
                callback.onAdClosed(ad as DorlebexRewardedAd)
            }

            override fun onAdFailedToLoad(error: KPError) {
                // Load failures carry no ad, so only the error code and message are copied into a
                // DorlebexError.
                callback.onAdFailedToLoad(DorlebexError(error.code, error.message))
            }

            override fun onAdFailedToShow(ad: KPFullScreenAd, error: KPError) {
                callback.onAdFailedToShow(ad as DorlebexRewardedAd, DorlebexError(error.code,error.message))
            }

            override fun onAdImpression(ad: KPFullScreenAd) {
                callback.onAdImpression(ad as DorlebexRewardedAd)
            }

            override fun onAdLoaded(ad: KPFullScreenAd) {
                callback.onAdLoaded(ad as DorlebexRewardedAd)
            }

            override fun onAdShown(ad: KPFullScreenAd) {
                callback.onAdShown(ad as DorlebexRewardedAd)
            }

            override fun onRewardReceived(ad: KPFullScreenAd) {
                callback.onRewardReceived(ad as DorlebexRewardedAd)
            }
        })
    }
}
