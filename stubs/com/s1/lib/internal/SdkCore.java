// Stand-in for the store's plug-in framework (not in this tree): the framework's context and the
// game's store settings. Here the settings are empty but for "tencentTest", which stays "false":
// no run uses the Tencent plug-in's fixed test address.
package com.s1.lib.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SdkCore
{
    private static final SdkCore sInstance = new SdkCore();

    private final Map<String, String> config = new HashMap<String, String>();
    private Context context;

    private SdkCore()
    {
        config.put("tencentTest", "false");
    }

    public static SdkCore getInstance()
    {
        return sInstance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public String getConfig(String key)
    {
        String value = config.get(key);
        return (value == null) ? "" : value;
    }
}
