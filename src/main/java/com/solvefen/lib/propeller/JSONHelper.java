/*
 * Converts JSON text, JSONObject and JSONArray to and from Map, List and Bundle forms, recursing
 * through nested values. The to-JSON path runs through toJSONValue, which sorts each value by type
 * and calls back into toJSONObject or toJSONArray for containers. The from-JSON path runs through
 * fromJSONValue, which does the same for toMap and toList. Bundle conversions go by way of a Map
 * through PropellerSDKUtil.
 */
package com.solvefen.lib.propeller;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON and the Map, List and Bundle forms the SDK keeps its data in.
 */
final class JSONHelper {

    private JSONHelper() {
    }

    /**
     * @return the parsed object; null if the string is empty or not a JSON object
     */
    static JSONObject parseJSONObject(String json) {
        // A null or empty string returns null without a log entry; only text that fails to parse
        // is logged, together with the text.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Invalid JSON object " + json);
            return null;
        }
    }

    /**
     * @return the parsed array; null if the string is empty or not a JSON array
     */
    static JSONArray parseJSONArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Invalid JSON array " + json);
            return null;
        }
    }

    static JSONObject toJSONObject(Bundle bundle) throws JSONException {
        try {
            return toJSONObject(PropellerSDKUtil.toMap(bundle));
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    static JSONObject toJSONObject(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Values are converted one at a time; the first unsupported value throws, and the
            // partly built object is dropped.
            json.put(entry.getKey(), toJSONValue(entry.getValue()));
        }
        return json;
    }

    static JSONArray toJSONArray(List<Object> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            json.put(toJSONValue(value));
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object toJSONValue(Object value) throws JSONException {
        // Java null becomes JSONObject.NULL, so the key stays in the output as a JSON null instead
        // of being left out.
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof PrimitiveParcelable) {
            // A PrimitiveParcelable is unwrapped and its inner value converted again, so a wrapped
            // String comes out as a plain JSON string.
            return toJSONValue(((PrimitiveParcelable) value).value());
        }
        if (value instanceof Map) {
            return toJSONObject((Map<String, Object>) value);
        }
        if (value instanceof Bundle) {
            return toJSONObject((Bundle) value);
        }
        if (value instanceof List) {
            return toJSONArray((List<Object>) value);
        }
        if (value instanceof Boolean || value instanceof Number || value instanceof String) {
            return value;
        }
        // Anything else, such as an Object[] array or a Date, fails the whole conversion.
        throw new JSONException("Unsupported data type " + value.getClass().getSimpleName());
    }

    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects always become Maps here, never Bundles, because asBundles is false;
            // for example {"a":[1,{"b":null}]} gives a -> [1, {b=null}].
            map.put(key, fromJSONValue(json.get(key), false));
        }
        return map;
    }

    static Bundle toBundle(JSONObject json) throws JSONException {
        try {
            return PropellerSDKUtil.toBundle(toMap(json));
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * @param asBundles whether the objects in the array become Bundles (else Maps)
     */
    static List<Object> toList(JSONArray json, boolean asBundles) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int index = 0; index < json.length(); index++) {
            list.add(fromJSONValue(json.get(index), asBundles));
        }
        return list;
    }

    private static Object fromJSONValue(Object value, boolean asBundles) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            // The flag follows nested arrays, so objects in arrays of arrays also become Bundles,
            // while an object's own members go through toMap.
            return asBundles ? toBundle((JSONObject) value) : toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value, asBundles);
        }
        // The strings, numbers and booleans that org.json yields are returned as they are.
        return value;
    }
}
