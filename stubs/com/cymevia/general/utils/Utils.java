// Stand-in for the ad SDK's (cymevia) helpers: session id, cache buster, user agent.
package com.cymevia.general.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Utils {
    private static String sSessionId;
    private static String sUserAgent;

    public static void preInitiate(Context context) {
        sSessionId = null;
        sUserAgent = System.getProperty("http.agent");
    }

    public static synchronized String getSessionId(Context context) {
        if (sSessionId == null) sSessionId = UUID.randomUUID().toString();
        return sSessionId;
    }

    public static String getCacheBuster() { return Long.toString(System.nanoTime()); }

    public static String getDefaultUserAgent() { return sUserAgent != null ? sUserAgent : "Android"; }

    public static class StaticHandler extends Handler {
        public StaticHandler(Looper looper) { super(looper); }
    }
}
