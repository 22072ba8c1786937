/*
 * Builds request parameters from an APIConfiguration and starts server requests through
 * RequestAsyncTask, and also encodes signal and WebView data for callers. initSDK sends the basic
 * parameters at once. loadWaterfall first runs WaterfallParamsTask: its doInBackground collects
 * the waterfall parameters and a signed hash, and its onPostExecute starts the request. Both
 * server calls go through startServerConnection with one reconnect allowed and GDPR header reading
 * on, and their results come back through the given APIResultCallback.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context
import android.util.Base64
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.EncoderUtils
import com.cymevia.general.utils.KPAsyncTask
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.extensions.toJsonString
import com.cymevia.sdk.utils.TestUtils
import org.json.JSONException
import org.json.JSONObject

class APIManager(private val context: Context,
                          private val apiConfiguration: APIConfiguration,
                          val publisherId: String,
                          val token: String) {

    companion object {
        /**
         * HttpClient matches this response header name without regard to case, and stores its
         * integer value on ResponseData when GDPR headers are read.
         */
        const val GDPR_APPLIES_HEADER_KEY = "kdz-force-gdpr"
    }

    private val TAG = "APIManager"
    private val METHOD_NAME_KEY = "method_name"

    /**
     * Signs the request by sorting the keys so the result does not depend on ContentValues
     * iteration order, joining the values with no separators, then adding the timestamp and token.
     * For example, {ts: 100, a: "1"} with ts 100 and token "t" hashes "1" + "100" + "100" + "t" =
     * "1100100t", because ts is already one of the values.
     */
    private fun generateRequestHash(contentValues: ContentValues,
                                     ts: Long,
                                     token: String): String {
        /* get params keys */
        val keys = contentValues.keySet()
        val keysList = ArrayList<String>()
        keysList.addAll(keys)
        keysList.sort()

        /* concatenate values */
        val sb = StringBuilder()
        val keysListSize = keysList.size
        for (i in 0 until keysListSize) {
            var value = contentValues.getAsString(keysList[i])
            if (null == value) {
                KPLogger.e(TAG, "generateRequestHash: null value for key " + keysList[i])
                // A null value counts as an empty string so the hash can still be built, which
                // means null and "" produce the same signature.
                value = ""
            }
            sb.append(value)
        }
        /* concatenate current time */
        sb.append(ts)
        /* concatenate token */
        sb.append(token)

        /* return sha1 */
        val sha1 = EncoderUtils.SHA1(sb.toString())
        return sha1 ?: ""
    }

    private fun startServerConnection(context: Context?,
                                      serverUrl: String,
                                      postMethod: HttpClient.RequestType,
                                      requestType: APIRequestType,
                                      contentValues: ContentValues,
                                      numOfReconnectsOnFail: Int,
                                      resultCallback: APIResultCallback<*>?,
                                      readGDPRHeaders: Boolean) {
        /* check no http warning */
        if (!TestUtils.isMultiEnv) {
            // Plain-http URLs are dropped here before any task starts, so the callback is never
            // called for them.
            if (serverUrl.startsWith("http://")) {
                return
            }
        }
        
        RequestAsyncTask(context, serverUrl, postMethod, requestType, contentValues,
                numOfReconnectsOnFail, resultCallback, readGDPRHeaders).execute()
    }

    /**
     * Get Signal Data that was acquired by the SDK
     */
    @Throws(JSONException::class)
    fun getSignalData(widgetType: String): String {
        val contentValues = apiConfiguration.getSignalData(context)
        contentValues.put("widget_type", widgetType)
        val jsonData = contentValues.toJsonString(false)
        // NO_WRAP keeps the Base64 output on one line with no trailing newline.
        return Base64.encodeToString(jsonData.toByteArray(), Base64.NO_WRAP)
    }

    fun getWebViewParameters(widgetType: String): String {
        val contentValues = apiConfiguration.getWebViewParameters(context)
        // The values are copied into a map so extra keys can be added and the whole set turned
        // into JSON; cb and widget_type replace any entry of the same name that came from the
        // configuration.
        val map = HashMap<String, Any?>()
        for (key in contentValues.keySet()) {
            map[key] = contentValues.get(key)
        }

        // then add cache buster
        map["cb"] = Utils.getCacheBuster()
        map["widget_type"] = widgetType

        if (TestUtils.isTestApp) {
            // In the test app, a non-empty override URL is added as waterfall_url; a null or empty
            // override leaves the map unchanged.
            TestUtils.getOverrideWaterfallUrl(context, null)
                    ?.let { if (it.isNotEmpty()) map["waterfall_url"] = it }
        }

        /* return data as json string */
        return JSONObject(map as Map<*, *>).toString()
    }

    /* SERVER CALLS */

    /**
     * Init SDK Data from server
     */
    fun initSDK(resultCallback: APIResultCallback<PropertiesObj>) {
        val contentValues = apiConfiguration.getBasicParameters(context).apply {
            put(METHOD_NAME_KEY, "initSDK")
        }
        // Allows one reconnect, so up to two attempts, and asks HttpClient to read the GDPR header
        // from a successful response.
        startServerConnection(
            context,
            apiConfiguration.getInitSDKUrl(context),
            HttpClient.RequestType.GET,
            APIRequestType.INIT_SDK,
            contentValues,
            1,
            resultCallback,
            true
        )
    }

    /**
     * Load waterfall loads the ad details data that will be loaded into the player.
     */
    fun loadWaterfall(styleId: String?, widgetType: String?, rewarded: String?, resultCallback: APIResultCallback<ContentData>?) {
        WaterfallParamsTask(styleId, widgetType, rewarded, resultCallback).execute()
    }

    /**
     * doInBackground assembles and signs the waterfall parameters, and onPostExecute takes the
     * finished ContentValues and starts the request.
     */
    internal inner class WaterfallParamsTask (
        private val styleId: String?,
        private val widgetType: String?,
        private val rewarded: String?,
        private val resultCallback: APIResultCallback<*>?
    ) : KPAsyncTask<ContentValues>() {

        override fun doInBackground(): ContentValues? {
            return apiConfiguration.getWaterfallParameters(context).apply {
                put(METHOD_NAME_KEY, "waterfall")
                put("style_id", styleId)
                put("widget_type", widgetType)
                put("is_rewarded", rewarded)
                /* current time */
                val ts = System.currentTimeMillis() / 1000
                // ts is put before the hash so it is part of the signed values; the User-Agent
                // entry, added after the hash, is not.
                put("ts", ts)
                /* generate request hash */
                put("hash", generateRequestHash(this, ts, token))
                /* background user agent */
                put("User-Agent", Utils.getDefaultUserAgent())
            }
        }

        override fun onPostExecute(contentValues: ContentValues) {
            startServerConnection(
                context,
                apiConfiguration.getWaterfallUrl(context),
                HttpClient.RequestType.GET,
                APIRequestType.LOAD_WATERFALL,
                contentValues,
                1,
                resultCallback,
                true
            )
        }
    }
}
