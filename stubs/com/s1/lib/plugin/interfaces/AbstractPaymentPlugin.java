// Stand-in for the store's plug-in framework (not in this tree): the base of a payment plug-in,
// with the framework's helpers that the plug-ins call.
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import com.s1.lib.plugin.PluginResultHandler;

public abstract class AbstractPaymentPlugin
{
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Context applicationContext;

    /** Called by the framework once, before any payment. */
    public final void initialize(Context context)
    {
        applicationContext = context.getApplicationContext();
        onInitialize(context);
    }

    protected abstract void onInitialize(Context context);

    public abstract void pay(HashMap<String, Object> params, PluginResultHandler callback);

    public abstract boolean isEnabled();

    public void onCreate(Activity activity, Bundle savedInstanceState) {}

    public void onResume(Activity activity) {}

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}

    public void onDestroy(Activity activity) {}

    public boolean isTransactionSuccess(int requestCode, int resultCode, Intent intent)
    {
        return false;
    }

    public boolean hasAlreadyPaid()
    {
        return false;
    }

    public boolean isInitialized()
    {
        return true;
    }

    public String getPayChannelId()
    {
        return null;
    }

    public Context getApplicationContext()
    {
        return applicationContext;
    }

    public void post(Runnable runnable)
    {
        uiHandler.post(runnable);
    }

    public void makeToast(CharSequence text)
    {
        uiHandler.post(() -> Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show());
    }
}
