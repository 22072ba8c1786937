/*
 * Loads fullscreen interstitial ads through one shared loader and turns the generic full-screen ad
 * callbacks into Dorlebex-typed ones. getNewAdInstance makes each ad this loader creates a
 * DorlebexInterstitialAd. loadAd hands loadFullScreenAd a callback that casts each ad back to that
 * type and rebuilds each error as a DorlebexError before passing it to the caller's callback.
 */
package net.dorlebex.ads.fullscreen.interstial

import android.app.Activity
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.KPAdCallback
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader
import net.dorlebex.sdk.DorlebexError

/**
 * DorlebexInterstitialAdLoader - Loader for fullscreen interstitial ads.
 */
internal class DorlebexInterstitialAdLoader private constructor() : KPFullScreenAdLoader() {

    /**
     * Every ad this loader creates is a DorlebexInterstitialAd, which the casts in loadAd depend on.
     */
    override fun getNewAdInstance(
        activity: Activity,
        instanceId: String,
        rtbResponse: String
    ): KPFullScreenAd = DorlebexInterstitialAd(activity, instanceId, rtbResponse)

    /**
     * rtbResponse defaults to an empty string when the caller gives none, and it is passed
     * unchanged to loadFullScreenAd.
     */
    internal fun loadAd(
        activity: Activity,
        instanceId: String,
        rtbResponse: String = "",
        callback: DorlebexInterstitialAdCallback
    ) {
        // Adapts the generic KPAdCallback to the Dorlebex callback. Each KPError becomes a DorlebexError
        // with the same code and message.
        loadFullScreenAd(activity, instanceId, rtbResponse, object : KPAdCallback<KPFullScreenAd> {
            override fun onAdClosed(ad: KPFullScreenAd) =
                callback.onAdClosed(ad as DorlebexInterstitialAd)

            // A load failure carries no ad, so only the error is converted.
            override fun onAdFailedToLoad(error: KPError) =
                callback.onAdFailedToLoad(DorlebexError(error.code, error.message))

            override fun onAdFailedToShow(ad: KPFullScreenAd, error: KPError) =
                callback.onAdFailedToShow(ad as DorlebexInterstitialAd, DorlebexError(error.code, error.message))

            override fun onAdImpression(ad: KPFullScreenAd) =
                callback.onAdImpression(ad as DorlebexInterstitialAd)

            override fun onAdLoaded(ad: KPFullScreenAd) =
                callback.onAdLoaded(ad as DorlebexInterstitialAd)

            override fun onAdShown(ad: KPFullScreenAd) =
                callback.onAdShown(ad as DorlebexInterstitialAd)
        })
    }

    companion object {
        /**
         * The private constructor and this lazy property give one loader per process, and
         * SYNCHRONIZED means concurrent first accesses build it only once.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DorlebexInterstitialAdLoader()
        }
    }
}
