// Stand-in for the ad SDK's (moloco) logger: writes to Android's log.
package com.moloco.sdk.internal;

import android.util.Log;

public class MolocoLogger {
    public static void info(String tag, String message) { Log.i(tag, message); }

    public static void error(String tag, String message, Throwable error) { Log.e(tag, message, error); }
}
