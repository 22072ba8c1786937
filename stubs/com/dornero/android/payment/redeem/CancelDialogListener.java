// Stand-in helper of the store's redeem-code plug-in (not in this tree): the dialog cancelled by back.
package com.dornero.android.payment.redeem;

import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class CancelDialogListener implements DialogInterface.OnCancelListener
{
    private final PluginResultHandler handler;

    CancelDialogListener(RedeemPlugin plugin, PluginResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (handler != null) handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
    }
}
