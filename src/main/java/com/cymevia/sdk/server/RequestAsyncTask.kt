/*
 * Runs one server request through HttpClient, retrying only when the call throws, then turns the
 * raw response into a typed ResultData based on the request type and reports it to an
 * APIResultCallback. doInBackground does the network call and parsing and hands its result to
 * onPostExecute. onPostExecute calls onServerResult for a 2xx result and onFailed for anything
 * else. If the context is an Activity that is finishing or destroyed, both the request loop and
 * the callback are skipped.
 */
package com.cymevia.sdk.server

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.KPAsyncTask
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.sdk.consent.ConsentUtil
import org.json.JSONObject

internal class RequestAsyncTask(private val mContext: Context?,
                                private val mServerUrl: String,
                                private val restRequestType: HttpClient.RequestType,
                                private val sdkRequestType: APIRequestType?,
                                private val mContentValues: ContentValues,
                                private var numOfReconnectionsOnFail: Int,
                                private val mResultCallback: APIResultCallback<*>?,
                                private var readGDPRHeaders: Boolean) : KPAsyncTask<ResultData<*>>() {
    private val TAG = "RequestAsyncTask"

    /* Parse single response */
    private fun parseWebServiceResponse(context: Context?,
                                        sdkRequestType: APIRequestType?,
                                        responseData: ResponseData): ResultData<*>? {
        if (null == sdkRequestType || null == context) {
            return null
        }

        val responseCode = responseData.getResponseCode()
        val forceGdprApplies = responseData.getForceGdprApplies()
        // The GDPR flag from the response is stored through ConsentUtil only for 2xx responses.
        if (null != forceGdprApplies && 200 <= responseCode && responseCode < 300) {
            ConsentUtil.setForceGdprApplies(context, forceGdprApplies)
        }
        val responseStr = responseData.getData()

        /* parse by sdk request type */
        when (sdkRequestType) {

            /* handle Load Waterfall Request */
            APIRequestType.LOAD_WATERFALL -> {
                val waterfallData = ContentData()
                // A 204 or non-2xx response still returns a ResultData with an empty ContentData,
                // so the callback can tell the outcome from the response code.
                if (responseCode != 204) { /* no content */

                    if (200 <= responseCode && responseCode < 300) {
                        waterfallData.decodeResponse(responseStr)
                    }
                }
                val waterfallResponse = ResultData<ContentData>()
                waterfallResponse.setResponseCode(responseCode)
                waterfallResponse.setData(waterfallData)
                return waterfallResponse
            }
            /* handle Get Config Request */
            APIRequestType.INIT_SDK -> {
                try {
                    // If building the status or the JSON object throws, the error is logged and
                    // the method falls through to return null.
                    val responseStatus = ResponseStatus(responseStr)
                    val initSdkResponse = ResultData<PropertiesObj>()
                    initSdkResponse.setResponseCode(responseCode)
                    initSdkResponse.setResponseStatus(responseStatus)
                    if (responseStatus.getIsSuccessful()) {
                        val mainJsonObject = JSONObject(responseStr)
                        // optJSONObject returns null when "data" is missing or is not an object,
                        // and that null is passed to PropertiesObj.
                        val dataJson = mainJsonObject.optJSONObject("data")
                        initSdkResponse.setData(PropertiesObj(dataJson))
                    }
                    return initSdkResponse
                } catch (e: Exception) {
                    KPLogger.e(TAG, "Error when trying to parse validate SDK: ${e.message}")
                }
            }
            else -> {}
        }
        return null
    }

    override fun doInBackground(): ResultData<*>? {
        var response: ResponseData? = null
        if (!isCancelled) {
            var i = 0
            // numOfReconnectionsOnFail counts extra attempts, so a value of 1 allows two calls in
            // total.
            while (i <= numOfReconnectionsOnFail) {

                // The context is checked before each attempt so that no request runs for a
                // finishing or destroyed Activity.
                if (null != mContext && mContext is Activity) {
                    if ((mContext as Activity).isDestroyed) {
                        return null
                    }
                    if ((mContext as Activity).isFinishing) {
                        return null
                    }
                }
                i++

                if (isCancelled) {
                    break
                }

                /* create request */
                try {

                    when (restRequestType) {
                        HttpClient.RequestType.POST -> {
                            response = HttpClient.getInstance().makePostConnection(mServerUrl, mContentValues)
                        }
                        HttpClient.RequestType.GET -> {
                            response = HttpClient.getInstance().makeGetConnection(mServerUrl, mContentValues, readGDPRHeaders)
                        }
                    }
                } catch (e: Exception) {
                    if (null != sdkRequestType) {
                        KPLogger.e(" \n" +
                                "                                IO Exception On [" + sdkRequestType.name + "] request! \n" +
                                "                                " + e.message)
                    }
                }

                // HttpClient catches IOException itself and returns a ResponseData on those paths,
                // so the loop stops after the first call unless some other exception escaped it.
                if (isCancelled || response != null) {
                    break
                }

                try {
                    if (!isCancelled) {
                        // i has already been incremented, so the waits grow as 600 ms after the
                        // first failed attempt, 1200 ms after the second, and so on; an interrupt
                        // ends the loop.
                        Thread.sleep((i * 600).toLong())
                    }
                } catch (e: Exception) {
                    break
                }

            }
        }


        if (isCancelled) {
            return null
        }

        /* return successful response */
        var waterFallResponse: ResultData<*>? = null

        // A parsing exception is logged and leaves the result null, which onPostExecute reports as
        // a failure.
        if (response != null && !isCancelled && null != mContext) {
            try {
                waterFallResponse = parseWebServiceResponse(mContext, sdkRequestType, response!!)
            } catch (e: Exception) {
                KPLogger.e(TAG, "Error when trying to parse service response: ${e.message}")

            }

        }

        return waterFallResponse
    }

    override fun onPostExecute(result: ResultData<*>?) {
        // The callback runs only if the context is null, is not an Activity, or is an Activity
        // that is neither destroyed nor finishing.
        if (null == mContext || mContext !is Activity
                || !(mContext as Activity).isDestroyed && !(mContext as Activity).isFinishing) {
            if (!isCancelled) {
                // A null result or a non-2xx code goes to onFailed, which receives 0 when there is
                // no result at all.
                if (result != null && result.getResponseCode() >= 200 && result.getResponseCode() < 300) {
                    /* check the result we got from the service */
                    mResultCallback?.onServerResult(result)
                } else {
                    /* check if the callback was provided */
                    mResultCallback?.onFailed(result?.getResponseCode() ?: 0)
                }
            }

        }
    }
}
