// Stand-in for the store's plug-in framework (not in this tree): logging to logcat.
package com.s1.lib.util;

import android.util.Log;

public class SdkLog
{
    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }
}
