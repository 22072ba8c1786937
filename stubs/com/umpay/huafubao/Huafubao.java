// Stand-in for umpay's Huafubao carrier billing (a billing service, not in this tree): every
// payment answers unpaid.
package com.umpay.huafubao;

import android.app.Activity;

public class Huafubao
{
    public interface Listener
    {
        void onPayResult(boolean paid, String message);
    }

    private final Listener listener;

    public Huafubao(Activity activity, Listener listener)
    {
        this.listener = listener;
    }

    public void pay(String order, String description)
    {
        listener.onPayResult(false, "not paid");
    }
}
