// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): hands the unipay
// payment's result on to the pending payment's handler.
package com.dornero.android.payment.tencent;

import com.s1.lib.plugin.PluginResult;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

class UnipayCallback implements UnipayPlugAPI.CallBack
{
    private final TencentPlugin plugin;

    UnipayCallback(TencentPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void onPayResult(boolean paid, String message)
    {
        if (plugin.loadingHelper != null) plugin.loadingHelper.dismiss();
        if (plugin.handler != null) plugin.handler.onHandlePluginResult(new PluginResult(paid ? PluginResult.Status.OK : PluginResult.Status.ERROR, message));
    }
}
