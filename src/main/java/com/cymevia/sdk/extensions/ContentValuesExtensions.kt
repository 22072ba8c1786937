package com.cymevia.sdk.extensions

import android.content.ContentValues
import org.json.JSONObject

/**
 * Extension function to convert ContentValues to a JSON String.
 * @param pretty If true, the JSON string will be formatted for readability.
 * @return A JSON string representing the ContentValues.
 */
fun ContentValues.toJsonString(pretty: Boolean = false): String {
    val json = JSONObject()
    // Values keep the type ContentValues returns them as, so numbers stay JSON numbers and a null
    // value drops its key, since JSONObject.put removes it.
    for (key in this.keySet()) {
        val value = this.get(key)
        json.put(key, value)
    }
    return if (pretty) json.toString(2) else json.toString()
}
