// Stand-in helper of the store's Huafubao plug-in (billing, not in this tree): ends the payment and
// hands the result on.
package com.dornero.android.payment.hfb;

import android.app.Activity;
import android.app.ProgressDialog;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.umpay.huafubao.Huafubao;

class PayCallback implements Huafubao.Listener
{
    private final HfbSmsPlugin plugin;
    private final ProgressDialog progressDialog;
    private final PluginResultHandler handler;

    PayCallback(HfbSmsPlugin plugin, ProgressDialog progressDialog, PluginResultHandler handler, Activity activity)
    {
        this.plugin = plugin;
        this.progressDialog = progressDialog;
        this.handler = handler;
    }

    @Override
    public void onPayResult(boolean paid, String message)
    {
        progressDialog.dismiss();
        plugin.unregisterSmsReceiver();
        if (handler != null) handler.onHandlePluginResult(new PluginResult(paid ? PluginResult.Status.OK : PluginResult.Status.ERROR, message));
    }
}
