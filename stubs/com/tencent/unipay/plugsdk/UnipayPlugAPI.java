// Stand-in for Tencent's unipay plug-in API (a billing service, not in this tree): binds to nothing
// and answers every payment unpaid.
package com.tencent.unipay.plugsdk;

import android.app.Activity;

public class UnipayPlugAPI
{
    public interface CallBack
    {
        void onPayResult(boolean paid, String message);
    }

    private CallBack callBack;

    public UnipayPlugAPI(Activity activity) {}

    public void setCallBack(CallBack callBack)
    {
        this.callBack = callBack;
    }

    public void bindUnipayService() {}

    public void unbindUnipayService() {}

    public void setEnv(String env) {}

    public void pay(String urlParams)
    {
        callBack.onPayResult(false, "not paid");
    }
}
