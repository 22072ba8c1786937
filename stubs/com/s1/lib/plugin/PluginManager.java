// Stand-in for the store's plug-in framework (not in this tree): the plug-ins by name, as the
// host (or the calls file, doing the framework's part) adds them; "user" (the store account) and
// "user_tencent" (the Tencent sign-in) sign in one local player.
package com.s1.lib.plugin;

import android.app.Activity;
import android.content.Context;

import com.s1.google.gson.JsonObject;
import com.s1.lib.plugin.leisure.interfaces.SnsTokenProvider;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;

import java.util.HashMap;
import java.util.Map;

public class PluginManager
{
    private static final PluginManager sInstance = new PluginManager();

    private final Map<String, Object> plugins = new HashMap<String, Object>();

    private PluginManager()
    {
        plugins.put("user", new UserInterface()
        {
            private boolean authorized = false;

            public Object getExtendValue(String key)
            {
                return "local-" + key;
            }

            public boolean isAuthorized()
            {
                return authorized;
            }

            public void login(Activity activity, String scope, LoginMode mode, UserInterface.LoginCallback callback)
            {
                authorized = true;
                callback.onSuccess(new JsonObject());
            }
        });
        plugins.put("user_tencent", (SnsTokenProvider) (activity, scope, handler) -> {
            Map<String, String> tokens = new HashMap<String, String>();
            for (String key : new String[] {"app_id", "openid", "access_token", "pay_token", "pf", "pfkey"}) tokens.put(key, "local-" + key);
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, tokens));
        });
    }

    public static PluginManager getInstance(Context context)
    {
        return sInstance;
    }

    public void addPlugin(String name, Object plugin)
    {
        plugins.put(name, plugin);
    }

    public Object getPlugin(String name)
    {
        return plugins.get(name);
    }
}
