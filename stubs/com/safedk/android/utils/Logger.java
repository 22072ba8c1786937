// Stand-in for SafeDK's Logger: writes to logcat.
package com.safedk.android.utils;

public class Logger
{
    public static void d(String message)
    {
        android.util.Log.d("SafeDK", message);
    }
}
