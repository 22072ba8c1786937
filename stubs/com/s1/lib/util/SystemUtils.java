// Stand-in for the store's plug-in framework (not in this tree): network state, and the key that
// signs the game's broadcasts (a digest of the package's name here).
package com.s1.lib.util;

import android.content.Context;

public class SystemUtils
{
    public static boolean isNetworkAvailable(Context context)
    {
        return DeviceUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context)
    {
        return DeviceUtils.isNetworkAvailable(context);
    }

    public static String getSignKey(Context context)
    {
        return Integer.toHexString(context.getPackageName().hashCode());
    }
}
