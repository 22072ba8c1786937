// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): asks
// where to share, to a friend or to the timeline, then shares there.
package com.dornero.android.weixin;

import android.app.Activity;
import android.app.AlertDialog;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

class ShareDialog
{
    private final AlertDialog.Builder builder;

    ShareDialog(final WeixinPlugin plugin, Activity activity, ResourceManager resources, final PluginResultHandler callback)
    {
        builder = new AlertDialog.Builder(activity)
            .setTitle("微信分享")
            .setItems(new String[] {"微信好友", "朋友圈"}, (dialog, which) ->
                plugin.sendSnsWeixinMessage(callback, (which == 1) ? WeixinPlugin.ShareOptions.SHARE_TYPE_TIMELINE : WeixinPlugin.ShareOptions.SHARE_TYPE_SESSION))
            .setOnCancelListener(dialog -> callback.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL)));
    }

    void show()
    {
        builder.show();
    }
}
