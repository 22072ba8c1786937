// Stand-in for the store's plug-in framework (not in this tree): the base of the Weixin share
// plug-in, with the framework's helpers that it calls.
package com.s1.lib.plugin.leisure.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.s1.lib.internal.SdkRuntime;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public abstract class WeixinAbstract
{
    /** Called by the framework once, before any share. */
    public final void initialize(Context context)
    {
        onInitialize(context);
    }

    protected abstract void onInitialize(Context context);

    public abstract void sendWeixinMessage(PluginResultHandler callback);

    public abstract void sendWeixinMessage(HashMap<String, Object> data);

    public abstract void sendWeixinMessage(int shareType);

    public abstract boolean isWeixinTimelineSupported();

    public void makeToast(final String text)
    {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SdkRuntime.getInstance().getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
