// Stand-in for the ad SDK's (cymevia) logger: writes to Android's log.
package com.cymevia.general.utils;

import android.util.Log;

public class KPLogger {
    private static final String TAG = "KPLogger";

    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void e(String message) { Log.e(TAG, message); }

    public static void e(String tag, String message) { Log.e(tag, message); }
}
