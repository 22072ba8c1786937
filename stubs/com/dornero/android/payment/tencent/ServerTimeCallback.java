// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): with the store
// server's time, asks for the signed goods URL and starts the unipay payment.
package com.dornero.android.payment.tencent;

import android.app.Activity;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.HashMap;

class ServerTimeCallback implements RequestCallback
{
    private final TencentPlugin plugin;
    private final HashMap<String, Object> params;
    private final PluginResultHandler handler;

    ServerTimeCallback(TencentPlugin plugin, HashMap<String, Object> params, PluginResultHandler handler, Activity activity, String outTradeNo)
    {
        this.plugin = plugin;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object serverTime)
    {
        plugin.requestTencentGoodsurl(Long.parseLong(String.valueOf(serverTime)), params, plugin.session, new RequestCallback()
        {
            @Override
            public void onSuccess(Object urlParams)
            {
                ((UnipayPlugAPI) plugin.unipayApi).pay(String.valueOf(urlParams));
            }

            @Override
            public void onFailure(ServerError error)
            {
                ServerTimeCallback.this.onFailure(error);
            }
        });
    }

    @Override
    public void onFailure(ServerError error)
    {
        if (plugin.loadingHelper != null) plugin.loadingHelper.dismiss();
        if (handler != null) plugin.post(new ResultCallback(plugin, handler));
    }
}
