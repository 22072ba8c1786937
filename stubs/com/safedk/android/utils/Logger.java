// Stand-in for SafeDK (an SDK-monitoring layer compiled into other SDKs' bytecode; not served): its logger, to Android's log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) { Log.d("SafeDK", message); }

    public static void d(String tag, String message) { Log.d(tag, message); }
}
