// Stand-in for the store's plug-in framework (not in this tree): the screen in front (set by the
// host), its application context, the channel id and the game's store settings (none here).
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;

public class SdkRuntime
{
    private static final SdkRuntime sInstance = new SdkRuntime();

    private Activity currentActivity;

    public static SdkRuntime getInstance()
    {
        return sInstance;
    }

    public void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public Context getContext()
    {
        return (currentActivity == null) ? null : currentActivity.getApplicationContext();
    }

    public String getCid()
    {
        return "";
    }

    public String getConfigValue(String key)
    {
        return "";
    }
}
