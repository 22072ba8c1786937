// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): the
// signature of a request's values: MD5, in hex, of "name=value" pairs sorted by name and joined by "&".
package com.dornero.android.weixin;

import android.os.Bundle;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

class Signer
{
    static String sign(Map<String, Object> values)
    {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(values).entrySet())
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    static String sign(Bundle bundle)
    {
        Map<String, Object> values = new TreeMap<String, Object>();
        for (String key : bundle.keySet()) values.put(key, bundle.get(key));
        return sign(values);
    }
}
