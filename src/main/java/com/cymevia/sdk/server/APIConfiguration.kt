/*
 * Subclasses supply the parameter sets and endpoint URLs that requests are built from. The base
 * class keeps one session id per instance and can write it into a parameter set as the ad
 * identifier.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context
import com.cymevia.general.utils.Utils

abstract class APIConfiguration {

    var mSessionId: String? = null

    abstract fun getBasicParameters(context: Context): ContentValues
    abstract fun getInitSDKUrl(context: Context): String
    abstract fun getSignalData(context: Context): ContentValues
    abstract fun getWaterfallParameters(context: Context): ContentValues
    abstract fun getWaterfallUrl(context: Context): String
    abstract fun getWebViewParameters(context: Context): ContentValues

    /**
     * Fetches the id from Utils on first use and returns the cached value after that; setting
     * mSessionId back to null makes the next call fetch it again.
     */
    protected fun getSessionId(context: Context): String {
        if (null == mSessionId) {
            mSessionId = Utils.getSessionId(context)
        }
        return mSessionId!!
    }

    protected fun setSessionIfa(context: Context, contentValues: ContentValues) {
        val sessionID = getSessionId(context)
        contentValues.put("ifa", sessionID)
        contentValues.put("ifa_type", "sessionid")
    }
}
