// Stand-in for the store's plug-in framework (not in this tree): the screen in front and this
// install's client id (a random id kept for the process).
package com.s1.lib.internal;

import android.app.Activity;

import java.util.UUID;

public class RuntimeContext
{
    private static final RuntimeContext sInstance = new RuntimeContext();

    private final String clientId = UUID.randomUUID().toString();
    private Activity currentActivity;

    public static RuntimeContext getInstance()
    {
        return sInstance;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }
}
