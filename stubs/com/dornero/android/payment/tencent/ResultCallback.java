// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): tells the handler
// that the payment did not go through.
package com.dornero.android.payment.tencent;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class ResultCallback implements Runnable
{
    private final PluginResultHandler handler;

    ResultCallback(TencentPlugin plugin, PluginResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "payment failed"));
    }
}
