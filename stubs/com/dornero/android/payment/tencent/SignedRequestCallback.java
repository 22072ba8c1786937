// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): takes the "url_params"
// out of the signed goods request's JSON answer.
package com.dornero.android.payment.tencent;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

class SignedRequestCallback implements RequestCallback
{
    private final RequestCallback next;

    SignedRequestCallback(TencentPlugin plugin, RequestCallback next)
    {
        this.next = next;
    }

    @Override
    public void onSuccess(Object result)
    {
        String urlParams = null;
        try
        {
            urlParams = new JSONObject(String.valueOf(result)).optString("url_params", null);
        }
        catch (Exception e) {}
        if (urlParams == null) next.onFailure(new ServerError("no url_params"));
        else next.onSuccess(urlParams);
    }

    @Override
    public void onFailure(ServerError error)
    {
        next.onFailure(error);
    }
}
