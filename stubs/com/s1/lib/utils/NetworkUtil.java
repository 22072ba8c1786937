// Stand-in for the store's plug-in framework (not in this tree): whether a network is up.
package com.s1.lib.utils;

import android.content.Context;

import com.s1.lib.util.DeviceUtils;

public class NetworkUtil
{
    public static boolean isNetworkAvailable(Context context)
    {
        return DeviceUtils.isNetworkAvailable(context);
    }
}
