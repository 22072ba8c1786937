/*
 * Keeps one weakly held full-screen ad per instance id and decides on each load request whether to
 * reuse it, rebind it or replace it. loadFullScreenAd reads the cached ad's state. A missing or
 * closed ad is destroyed and replaced by a fresh one from the subclass factory getNewAdInstance,
 * which is wired to the caller's callback before its load starts. setInternalListeners forwards
 * the ad's internal events to the KPAdCallback, and also its reward event for rewarded ads. The
 * map is shared across calls, and resetSession swaps in an empty one.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.KPAdCallback
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap

abstract class KPFullScreenAdLoader {
    /**
     * Weak references keep the map from holding ads alive, so get() can return null after
     * collection; loadFullScreenAd treats that like a closed ad.
     */
    private var adInstances = ConcurrentHashMap<String, WeakReference<KPFullScreenAd>>()
    protected var TAG: String = javaClass.simpleName

    protected abstract fun getNewAdInstance(
        activity: Activity,
        instanceId: String,
        rtbResponse: String
    ): KPFullScreenAd

    /**
     * Locks on this loader, so two load requests cannot both read and replace the same entry at
     * once.
     */
    @Synchronized
    protected fun loadFullScreenAd(
        activity: Activity,
        instanceId: String,
        rtbResponse: String,
        callback: KPAdCallback<KPFullScreenAd>
    ) {
        val kpFullScreenAd = adInstances[instanceId]?.get()

        if (kpFullScreenAd == null || kpFullScreenAd.isClosed) {
            removeAdInstance(instanceId)
            loadNewAdInstance(activity, instanceId, rtbResponse, callback)
        } else {
            when {
                kpFullScreenAd.isLoading -> {
                    // The replaced listeners are told that a newer request took over
                    setInternalListeners(kpFullScreenAd, callback, true)?.forEach {
                        it.onFailedToLoad(KPError(KPError.Type.newerLoadRequest))
                    }
                }

                // A loaded ad is reused without loading again: its listeners are rebound to the
                // new callback and onAdLoaded fires before this call returns.
                kpFullScreenAd.isLoaded() -> {
                    setInternalListeners(kpFullScreenAd, callback)
                    callback.onAdLoaded(kpFullScreenAd)
                }

                // The showing ad leaves the map without destroy(), so it keeps running while a new
                // ad loads under the same id.
                kpFullScreenAd.isShowing() -> {
                    adInstances.remove(instanceId)
                    loadNewAdInstance(activity, instanceId, rtbResponse, callback)
                }

                else -> callback.onAdFailedToLoad(KPError(KPError.Type.instanceAlreadyLoading))
            }
        }
    }

    private fun loadNewAdInstance(
        activity: Activity,
        instanceId: String,
        rtbResponse: String,
        callback: KPAdCallback<KPFullScreenAd>
    ) {
        // Listeners and the map entry are set before load(), so events raised during loading reach
        // the callback and a repeated request finds the ad in its loading state.
        getNewAdInstance(activity, instanceId, rtbResponse).also { kpFullScreenAd ->
            setInternalListeners(kpFullScreenAd, callback)
            adInstances[instanceId] = WeakReference(kpFullScreenAd)
            kpFullScreenAd.load()
        }
    }

    private fun removeAdInstance(instanceId: String) {
        // destroy() runs only if the ad has not been collected yet.
        adInstances.remove(instanceId)?.get()?.apply {
            destroy()
        }
    }

    private fun setInternalListeners(
        kpFullScreenAd: KPFullScreenAd,
        callback: KPAdCallback<KPFullScreenAd>,
        setLoadListener: Boolean = false
    ) = kpFullScreenAd.setInternalFullScreenEventListener(object :
        FullScreenAdManager.IOnInterstitialEventListener {
        override fun onAdFailedToShow(kpError: KPError?) {
            callback.onAdFailedToShow(kpFullScreenAd, kpError)
        }

        override fun onAdShown() {
            callback.onAdShown(kpFullScreenAd)
        }

        override fun onAdLoaded() {
            callback.onAdLoaded(kpFullScreenAd)
        }

        override fun onErrorReceived(kpError: KPError?) {
            TODO("KP Not yet implemented")
        }

        override fun onAdImpression() {
            callback.onAdImpression(kpFullScreenAd)
        }

        override fun onClosed() {
            callback.onAdClosed(kpFullScreenAd)
        }

        override fun onFailedToLoad(kpError: KPError?) {
            callback.onAdFailedToLoad(kpError)
        }
    }, setLoadListener).also {
        // The reward listener is attached again on every rebind, but only for rewarded ads.
        if (kpFullScreenAd.isRewarded) {
            kpFullScreenAd.setRewardedEventListener(object :
                FullScreenAdManager.IOnInterstitialRewardedEventListener {
                override fun onRewardReceived() {
                    callback.onRewardReceived(kpFullScreenAd)
                }
            })
        }
    }

    fun resetSession() {
        // Ads held by the old map are not destroyed here.
        adInstances = ConcurrentHashMap()
    }

    companion object {
        @Throws(NoSuchAlgorithmException::class)
        fun generateInstanceIdFromString(key: String): String {
            // Equal keys always give equal ids: the UTF-8 bytes are hashed to 32 bytes, and each
            // byte becomes two lowercase hex digits (0x0A gives "0a"), giving 64 characters.
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(key.toByteArray())
            return hash.joinToString("") { "%02x".format(it) }
        }
    }
}
