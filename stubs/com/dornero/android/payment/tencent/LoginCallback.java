// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): after the Tencent
// sign-in, keeps the player's tokens and goes on with the payment.
package com.dornero.android.payment.tencent;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

class LoginCallback implements PluginResultHandler
{
    private final TencentPlugin plugin;
    private final Activity activity;
    private final HashMap<String, Object> params;
    private final PluginResultHandler handler;

    LoginCallback(TencentPlugin plugin, Activity activity, HashMap<String, Object> params, PluginResultHandler handler)
    {
        this.plugin = plugin;
        this.activity = activity;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void onHandlePluginResult(PluginResult result)
    {
        if (result.getStatus() == PluginResult.Status.OK && result.getData() instanceof Map)
        {
            plugin.session = new TencentSession((Map<?, ?>) result.getData());
            plugin.callTencentPay(activity, params, handler);
        }
        else if (handler != null)
        {
            handler.onHandlePluginResult(result);
        }
    }
}
