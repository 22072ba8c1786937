/*
 * Orders JSON objects by their numeric ts field, newest first or oldest first depending on the
 * constructor flag.
 */
package com.calvotor.sdk.util;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class SGJsonComparator implements Comparator<JSONObject> {

    boolean latestFirst = true;

    public SGJsonComparator(boolean latestFirst) {
     this.latestFirst = latestFirst;
    }

    @Override
    public int compare(JSONObject lhs, JSONObject rhs) {
        // Long rather than long, so a missing or non-numeric ts can be kept as null.
        Long val1 = null;
        Long val2 = null;
        try {
            val1 = lhs.getLong("ts");
        } catch (JSONException e) {
        }
        try {
            val2 = rhs.getLong("ts");
        } catch (JSONException e) {
        }
        // Objects with no usable "ts" are placed after all others.
        if (val1 == null || val2 == null) {
            return val1 == null ? (val2 == null ? 0 : 1) : -1;
        }
        // Example with ts 5 and 9: latestFirst false gives 5.compareTo(9) = -1, so 5 sorts first;
        // true reverses it.
        return latestFirst==true ? val2.compareTo(val1):val1.compareTo(val2);
    }
}
