// Stand-in helper of the store's Huafubao plug-in (billing, not in this tree): notes the carrier's
// SMS-sent broadcast.
package com.dornero.android.payment.hfb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsReceiver extends BroadcastReceiver
{
    private final HfbSmsPlugin plugin;

    SmsReceiver(HfbSmsPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        plugin.stateCode = getResultCode();
    }
}
