/*
 * Wraps one IntrstWrapper, built from the activity, instance id, bid response, API manager and OM
 * service, and passes load, show, listener setup and state queries on to it. The constructor
 * creates the wrapper, sets its ad type and marks the request as non-local. destroy releases the
 * wrapper and clears the reference. After that, every state property reports false and the other
 * calls do nothing or return null. Listeners are attached through the wrapper's placementHelper,
 * so they are only registered while that helper exists.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.fullscreen.internal.IntrstWrapper
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager

class FullScreenAdManager(activity: Activity, instanceId: String, rtbResponse: String, apiManager: APIManager, omidService: OMService, adType: AdType) {
    companion object {
        @JvmField
        var TAG: String = FullScreenAdManager::class.java.simpleName
    }

    /**
     * Starts non-null from init and becomes null only in destroy, which is why every member below
     * checks for null first.
     */
    private var mInterstitialView: IntrstWrapper? = null

    init {
        mInterstitialView = IntrstWrapper(
            activity, instanceId, rtbResponse, apiManager, omidService
        )
        mInterstitialView!!.adType = adType
        // The non-local flag is set before any load; loadAd sets it again each time.
        mInterstitialView!!.setIsLocalRequest(false)
    }

    fun destroy() {
        if (null != mInterstitialView) {
            mInterstitialView!!.destroy()
            mInterstitialView = null
        }
    }

    /**
     * Reports false once destroyed, so a destroyed manager is not "closed" here. KPFullScreenAd
     * treats a missing manager as closed instead.
     */
    val isClosed: Boolean
        get() = if (null != mInterstitialView) {
            (mInterstitialView!!.isInterstitialClosed)
        } else false
    val isLoaded: Boolean
        get() = if (null != mInterstitialView) {
            (mInterstitialView!!.isInterstitialLoaded)
        } else false
    val isLoading: Boolean
        get() = if (null != mInterstitialView) {
            (mInterstitialView!!.isInterstitialLoading)
        } else false
    val isShowRequested: Boolean
        get() = if (null != mInterstitialView) {
            (mInterstitialView!!.isInterstitialShowRequested)
        } else false
    val isShowing: Boolean
        get() = if (null != mInterstitialView) {
            (mInterstitialView!!.isInterstitialShowing)
        } else false

    /**
     * Synchronized on this manager, so loadAd and show never run at the same time on one instance.
     */
    @Synchronized
    fun loadAd() {
        mInterstitialView?.setIsLocalRequest(false)
        // Loads with the ad type stored on the wrapper in init, not a type passed by the caller.
        mInterstitialView?.let { it.load(it.adType) }
    }

    /**
     * Returns the helper's list of listeners after adding or replacing, as chosen by replace.
     * Returns null when the wrapper is destroyed or has no placementHelper.
     */
    fun setOnInterstitialEventListener(listener: IOnInterstitialEventListener?, replace: Boolean): List<IOnInterstitialEventListener>? {
        if (null != mInterstitialView?.placementHelper) {
            return mInterstitialView?.placementHelper?.setExternalInterstitialListener(listener, replace)
        }

        return null
    }

    /**
     * Silently ignored when there is no wrapper or placementHelper.
     */
    fun setOnInterstitialRewardedEventListener(listener: IOnInterstitialRewardedEventListener?) {
        if (null != mInterstitialView?.placementHelper) {
            mInterstitialView?.placementHelper?.setExternalRewardedListener(listener)
        }
    }

    @Synchronized
    fun show() {
        if (mInterstitialView != null) {
            mInterstitialView!!.show()
        }
    }

    /**
     * Lifecycle callbacks for one full-screen ad. Error callbacks may receive a null KPError.
     */
    interface IOnInterstitialEventListener {
        fun onAdFailedToShow(error: KPError?)
        fun onAdImpression()
        fun onAdLoaded()
        fun onAdShown()
        fun onClosed()
        fun onErrorReceived(error: KPError?)
        fun onFailedToLoad(error: KPError?)
    }

    interface IOnInterstitialRewardedEventListener {
        fun onRewardReceived()
    }
}
