package com.cymevia.sdk.server

import android.content.ContentValues
import android.net.Uri
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.utils.TestUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * The private constructor means the one shared instance comes from getInstance.
 */
internal class HttpClient private constructor() {

    /* ENUMS */
    enum class RequestType {
        GET, POST
    }

    /**
     * Values are URL-encoded here, and a null value is written as the text "null" by
     * StringBuilder.
     */
    private fun getPostDataString(contentValues: ContentValues): String {
        // Keys follow ContentValues iteration order, and '&' goes before every pair except the
        // first; for example {a: "x y", b: "1"} gives "a=x%20y&b=1", with the pairs in whatever
        // order the keys come.
        val stringBuilder = StringBuilder()
        var first = true
        val keys = contentValues.keySet()
        for (key in keys) {
            if (first) {
                first = false
            } else {
                stringBuilder.append("&")
            }
            stringBuilder.append(key)
            stringBuilder.append("=")
            stringBuilder.append(Uri.encode(contentValues.getAsString(key)))
        }
        return stringBuilder.toString()
    }

    /**
     * Do a GET Request
     *
     * @param url - connection url
     * @param contentValues - parameters key/values
     * @param readGDPRHeaders - whether to read the force GDPR header from the response
     * @return - ResponseData object (response code + response body if the status is 200 or 204)
     */
    fun makeGetConnection(url: String, contentValues: ContentValues?, readGDPRHeaders: Boolean): ResponseData {
        val responseData = ResponseData()

        /* no http */
        if (!TestUtils.isMultiEnv) {
            if (url.startsWith("http://")) {
                // 461 is set locally without any network access, and callers treat it as a non-2xx
                // failure.
                responseData.setResponseCode(461)
                return responseData
            }
        }

        /* build query string */
        val urlBuilder = StringBuilder(url)
        if (contentValues != null && contentValues.size() > 0) {
            val urlWithQuestionMarkExist = url.indexOf('?') > 0
            if (!urlWithQuestionMarkExist) {
                urlBuilder.append("?")
            }
            val keys = contentValues.keySet().iterator()
            // The first pair is written without a leading '&' only when a '?' was just added or
            // the URL already ends with '&'; otherwise every pair, including the first, gets a
            // leading '&'.
            if ((!urlWithQuestionMarkExist || url.endsWith("&")) && keys.hasNext()) {
                val key = keys.next()
                val value = contentValues.getAsString(key)
                urlBuilder.append(key).append("=").append(Uri.encode(value))
            }
            while (keys.hasNext()) {
                val key = keys.next()
                val value = contentValues.getAsString(key)
                urlBuilder.append("&")
                urlBuilder.append(key).append("=").append(Uri.encode(value))
            }
        }

        /* make request */
        var conn: HttpURLConnection? = null
        try {
            val myurl = URL(urlBuilder.toString())
            conn = myurl.openConnection() as HttpURLConnection

            /* connection properties */
            conn.requestMethod = "GET"
            conn.setRequestProperty("Content-length", "0")
            conn.useCaches = false
            conn.allowUserInteraction = false
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

            /* set API Access Key */
            val publisher_id = contentValues?.getAsString("publisher_id")
            val access_token = contentValues?.getAsString("access_token")
            val accessKey = "$publisher_id::$access_token"
            conn.setRequestProperty("Access-Key", accessKey)

            /* check if need to set user agent */
            if (contentValues != null && contentValues.containsKey("User-Agent")) {
                val userAgent = contentValues.getAsString("User-Agent")
                conn.setRequestProperty("User-Agent", userAgent)
            }

            /* make connection */
            conn.connect()

            /* get response code */
            val responseCode = conn.responseCode
            responseData.setResponseCode(responseCode)

            /* listen to server Responses */
            if (responseCode == 200 || responseCode == 204) {

                /* GDPR Header */
                if (readGDPRHeaders) {
                    val headerFields = conn.headerFields
                    if (null != headerFields) {
                        val headerNames = headerFields.keys
                        if (null != headerNames) {
                            for (headerName in headerNames) {
                                if (APIManager.GDPR_APPLIES_HEADER_KEY.equals(headerName, ignoreCase = true)) {
                                    responseData.setForceGdprApplies(
                                        conn.getHeaderFieldInt(headerName, 1)
                                    )
                                    break
                                }
                            }
                        }
                    }
                }

                /* get data */
                val inputStream = conn.inputStream
                responseData.setData(StreamToStringConverter.readStream(BufferedInputStream(inputStream), null, false))
            } else {
                // The logged URL is the base URL without the added query string.
                KPLogger.e("Server response ${responseCode} for request:\n${url}")
            }

            conn.disconnect()
        } catch (e: IOException) {
            KPLogger.e(" \n" +
                    "                    IO Exception GET request! \n" +
                    "                    " + e.message)
            conn?.disconnect()
        }
        return responseData
    }

    /**
     * Do a POST Request
     *
     * @param url - connection url
     * @param contentValues - parameters key/values sent as the request body
     * @return - ResponseData object (response code + response body if the status is 200)
     */
    fun makePostConnection(url: String, contentValues: ContentValues): ResponseData {
        val responseData = ResponseData()

        /* no http warning */
        if (!TestUtils.isMultiEnv) {
            if (url.startsWith("http://")) {
                responseData.setResponseCode(461)
                return responseData
            }
        }

        var conn: HttpURLConnection? = null
        try {
            val myurl = URL(url)
            conn = myurl.openConnection() as HttpURLConnection

            /* connection properties */
            conn.requestMethod = "POST"
            // Chunked streaming with size 0 uses the default chunk length, so the body length does
            // not need to be known in advance.
            conn.setChunkedStreamingMode(0)
            conn.useCaches = false
            conn.allowUserInteraction = false
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

            conn.doInput = true
            conn.doOutput = true

            /* add text to request */
            val os = BufferedOutputStream(conn.outputStream)

            // The body is written fully and the streams closed before the response code is
            // requested.
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            writer.write(getPostDataString(contentValues))
            writer.flush()
            writer.close()
            os.close()

            /* make connection */
            conn.connect()

            /* get response code */
            val responseCode = conn.responseCode
            responseData.setResponseCode(responseCode)
            /* listen to server Responses */
            if (responseCode == 200) {
                val inputStream = conn.inputStream
                responseData.setData(StreamToStringConverter.readStream(BufferedInputStream(inputStream), null, false))
            }

            conn.disconnect()
        } catch (e: IOException) {
            KPLogger.e(" \n" +
                    "                IO Exception POST request! \n" +
                    "                " + e.message)
            conn?.disconnect()
        }
        return responseData
    }

    companion object {

        @Volatile
        private var instance: HttpClient? = null

        fun getInstance(): HttpClient {
            // Double-checked locking: the volatile field lets the fast path read without a lock,
            // and the second check inside synchronized stops two threads from each creating an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: HttpClient().also { instance = it }
            }
        }
    }
}
