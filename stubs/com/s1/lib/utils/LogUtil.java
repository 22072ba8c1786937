// Stand-in for the store's plug-in framework (not in this tree): logging to logcat.
package com.s1.lib.utils;

public class LogUtil
{
    public static void d(String tag, String message)
    {
        android.util.Log.d(tag, message);
    }
}
