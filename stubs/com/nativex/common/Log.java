// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its logger.
package com.nativex.common;

public class Log {
    private static final String TAG = "NativeX";

    public static void d(String message) { android.util.Log.d(TAG, message); }
    public static void i(String message) { android.util.Log.i(TAG, message); }
    public static void w(String message) { android.util.Log.w(TAG, message); }
    public static void w(String message, Throwable e) { android.util.Log.w(TAG, message, e); }
    public static void e(String message) { android.util.Log.e(TAG, message); }
    public static void e(String message, Throwable e) { android.util.Log.e(TAG, message, e); }
}
