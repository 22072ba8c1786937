// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): a payment needs its
// order id, product id and price; without them the handler gets an error.
package com.dornero.android.payment.tencent;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class PayPrecheck
{
    private final TencentPlugin plugin;
    private final PluginResultHandler handler;

    PayPrecheck(TencentPlugin plugin, Activity activity, PluginResultHandler handler)
    {
        this.plugin = plugin;
        this.handler = handler;
    }

    boolean check()
    {
        if (plugin.params.get("order.id") != null && plugin.params.get("id") != null && plugin.params.get("price") instanceof Float) return true;
        if (handler != null) handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "invalid args"));
        return false;
    }
}
