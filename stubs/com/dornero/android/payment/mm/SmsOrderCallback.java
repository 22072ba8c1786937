// Stand-in helper of the store's MM SMS plug-in (billing, not in this tree): ends the order and
// hands the result on.
package com.dornero.android.payment.mm;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import mm.sms.purchasesdk.SMSPurchase;

class SmsOrderCallback implements SMSPurchase.Listener
{
    private final SmsMmPlugin plugin;
    private final PluginResultHandler handler;

    SmsOrderCallback(SmsMmPlugin plugin, Activity activity, PluginResultHandler handler, String appId)
    {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onInitFinish(boolean ok) {}

    @Override
    public void onBillingFinish(boolean paid, String message)
    {
        plugin.unregisterSmsReceiver();
        if (handler != null) handler.onHandlePluginResult(new PluginResult(paid ? PluginResult.Status.OK : PluginResult.Status.ERROR, message));
    }
}
