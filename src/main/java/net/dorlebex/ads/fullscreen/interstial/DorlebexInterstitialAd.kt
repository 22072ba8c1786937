/*
 * Static entry points for interstitial ads: reading a signal string from the SDK, loading an ad
 * with or without a bid, and requesting a bid. Every load or bid request is passed to a shared
 * loader singleton along with the caller's callback, and results come back through that callback
 * rather than a return value. Reading a signal only works once the Dorlebex SDK reports that it is
 * initialized.
 */
package net.dorlebex.ads.fullscreen.interstial

import android.app.Activity

import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd

import kotlin.jvm.JvmStatic

import net.dorlebex.omid.DorlebexOMService
import net.dorlebex.rtb.DorlebexBid
import net.dorlebex.rtb.DorlebexBidCallback
import net.dorlebex.rtb.DorlebexBidLoader
import net.dorlebex.sdk.Dorlebex
import net.dorlebex.sdk.DorlebexError

import org.json.JSONException

/**
 * A full-screen Dorlebex Interstitial Ad.
 */
class DorlebexInterstitialAd(activity: Activity, instanceId: String, rtbResponse: String) : KPFullScreenAd(
    activity,
    instanceId,
    rtbResponse,
    Dorlebex.apiManager,
    DorlebexOMService.instance,
    AdType.Interstitial
) {

    companion object {

        /**
         * The plain load and requestBid both use this fixed id, so ads loaded without a bid and
         * bid requests share one instance id.
         */
        private const val defaultInstanceId = "DorlebexInterstitialDefaultInstanceId"


        @Throws(JSONException::class)
        @JvmStatic
        fun getSignal(): String? {
            if (Dorlebex.isInitialized())
                // The signal key is the ad type's enum name in lower case, so Interstitial is
                // requested as "interstitial"; the API manager may throw JSONException.
                return Dorlebex.apiManager.getSignalData(AdType.Interstitial.name.lowercase())
            else {
                KPLogger.e("Failed to get Signal. Dorlebex SDK not initialized")
                return null
            }
        }

        @JvmStatic
        fun load(activity: Activity, callback: DorlebexInterstitialAdCallback) = DorlebexInterstitialAdLoader.instance.loadAd(activity, defaultInstanceId, callback = callback)

        @JvmStatic
        fun load(activity: Activity, bid: DorlebexBid, callback: DorlebexInterstitialAdCallback) {
            // Loading starts only after the bid is processed successfully, and it uses the bid's
            // own id and RTB response instead of the default instance id.
            bid.processLoadFromBid().onSuccess {
                DorlebexInterstitialAdLoader.instance.loadAd(activity, bid.id, bid.rtbResponse, callback)
            }.onFailure {
                // Only a KPError reaches the callback, carried over as a DorlebexError with the same
                // code and message.
                if (it is KPError) {
                    callback.onAdFailedToLoad(DorlebexError(it.code, it.message))
                }
            }
        }

        @JvmStatic
        fun requestBid(activity: Activity, callback: DorlebexBidCallback) = DorlebexBidLoader.instance.requestBid(activity, defaultInstanceId, AdType.Interstitial, InterstitialBidRequestCallback(callback))

    }
}
