/*
 * Public handle for one full-screen ad that owns a FullScreenAdManager and delegates load, show,
 * listeners and state to it. It also keeps the instance id, the activity's hashCode as contextId,
 * and the ad type from which isRewarded is derived. After destroy the manager is null. isClosed
 * then reports true, while isLoaded, isLoading, isShowRequested and isShowing report false. load
 * and the listener setters do nothing, and show logs an error instead.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager

open class KPFullScreenAd(activity: Activity, instanceId: String, rtbResponse: String,
                          apiManager: APIManager, omidService: OMService, adType: AdType) {
    private var fullScreenAdManager: FullScreenAdManager? = FullScreenAdManager(activity, instanceId, rtbResponse,
            apiManager, omidService, adType)
    val instanceId: String = instanceId
    /**
     * Only the activity's hashCode is stored, not the activity itself.
     */
    internal val contextId: Int = activity.hashCode()
    /**
     * Has no initializer; it is assigned in the init block at the end of the class.
     */
    private val adType: AdType
    /**
     * Destroy the Ad
     */
    internal fun destroy() {
        // Destroying twice is harmless because the second call finds null.
        if (null != fullScreenAdManager) {
            fullScreenAdManager!!.destroy()
            fullScreenAdManager = null
        }
    }

    /**
     * Check if the Ad is closed
     */
    internal val isClosed: Boolean
        get() = null == fullScreenAdManager || fullScreenAdManager!!.isClosed

    /**
     * Check if the Ad is loaded
     */
    fun isLoaded(): Boolean {
        // False once destroyed, because the null check short-circuits before the manager is read.
        return null != fullScreenAdManager && fullScreenAdManager!!.isLoaded
    }

    internal val isLoading: Boolean
        get() = null != fullScreenAdManager && fullScreenAdManager!!.isLoading

    /**
     * Check if the Ad type is 'Rewarded'
     */
    val isRewarded: Boolean
        get() = AdType.Rewarded == adType

    internal val isShowRequested: Boolean
        get() = null != fullScreenAdManager && fullScreenAdManager!!.isShowRequested

    /**
     * Check if the Ad is showing
     */
    internal fun isShowing(): Boolean {
        return null != fullScreenAdManager && fullScreenAdManager!!.isShowing
    }

    internal fun load() {
        fullScreenAdManager?.loadAd()
    }

    /**
     * Internal listener
     */
    internal fun setInternalFullScreenEventListener(listener: FullScreenAdManager.IOnInterstitialEventListener?, replace: Boolean): List<FullScreenAdManager.IOnInterstitialEventListener>? {
        // Returns null both when destroyed and when the manager finds no placement helper.
        return if (null != fullScreenAdManager) {
            fullScreenAdManager!!.setOnInterstitialEventListener(listener, replace)
        } else null
    }

    internal fun setRewardedEventListener(callback: FullScreenAdManager.IOnInterstitialRewardedEventListener?) {
        fullScreenAdManager?.setOnInterstitialRewardedEventListener(callback)
    }

    /**
     * Request to show Ad
     */
    fun show() {
        // Calling show after destroy only logs an error with the runtime class name.
        if (null != fullScreenAdManager) fullScreenAdManager!!.show() else KPLogger.e("Show called on a destroyed " + this.javaClass.getSimpleName())
    }

    init {
        // Runs after the property initializers above, so the manager already exists when adType is
        // set.
        this.adType = adType
    }
}
