// Stand-in helper of the store's Huafubao plug-in (billing, not in this tree): shows the progress
// and starts the carrier payment on the UI thread.
package com.dornero.android.payment.hfb;

import android.app.Activity;
import android.app.ProgressDialog;

import com.s1.lib.plugin.PluginResultHandler;
import com.umpay.huafubao.Huafubao;

class PayRunnable implements Runnable
{
    private final String desc;
    private final ProgressDialog progressDialog;
    private final String orderId;
    private final Huafubao huafubao;

    PayRunnable(HfbSmsPlugin plugin, String desc, ProgressDialog progressDialog, String orderId, Huafubao huafubao, Activity activity, PluginResultHandler handler)
    {
        this.desc = desc;
        this.progressDialog = progressDialog;
        this.orderId = orderId;
        this.huafubao = huafubao;
    }

    @Override
    public void run()
    {
        progressDialog.show();
        huafubao.pay(orderId, desc);
    }
}
