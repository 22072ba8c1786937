// Stand-in for the store's plug-in framework (not in this tree): requests to the store's server,
// which can't be had; each one fails, as with the server out of reach.
package com.s1.lib.internal;

import java.util.Map;

public class RequestExecutor
{
    /** Waits for the answer: here a ServerError. */
    public static Object request(String method, String url, Map<String, ?> params, int flags, Class<?> type, long timeoutMs)
    {
        System.out.println("store server: " + method + " " + url + " (unreachable)");
        return new ServerError("store server unreachable");
    }

    public static void request(String method, String url, Map<String, ?> params, int flags, Class<?> type, RequestCallback callback)
    {
        RequestHelper.request(method, url, params, flags, type, callback);
    }
}
