// Stand-in helper of the store's redeem-code plug-in (not in this tree): the cancel button.
package com.dornero.android.payment.redeem;

import android.content.DialogInterface;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class CancelListener implements DialogInterface.OnClickListener
{
    private final PluginResultHandler handler;

    CancelListener(RedeemPlugin plugin, PluginResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (handler != null) handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
    }
}
