// Stand-in helper of the store's redeem-code plug-in (not in this tree): sends the typed code to
// the store's server and hands on its answer.
package com.dornero.android.payment.redeem;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

class SubmitListener implements DialogInterface.OnClickListener
{
    private final EditText input;
    private final PluginResultHandler handler;

    SubmitListener(RedeemPlugin plugin, EditText input, Activity activity, PluginResultHandler handler)
    {
        this.input = input;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", input.getText().toString().trim());
        RequestHelper.request("POST", "redeem", params, 0, null, new RequestCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                if (handler != null) handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, result));
            }

            @Override
            public void onFailure(ServerError error)
            {
                if (handler != null) handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.message));
            }
        });
    }
}
