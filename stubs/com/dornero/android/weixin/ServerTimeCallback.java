// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): once the
// store's server has given its time after a share, the game is told of the share reward.
package com.dornero.android.weixin;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

class ServerTimeCallback implements RequestCallback
{
    private final WeixinPlugin plugin;

    ServerTimeCallback(WeixinPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Object serverTime)
    {
        plugin.sendRewardsGotBroadcast(1);
    }

    @Override
    public void onFailure(ServerError error) {}
}
