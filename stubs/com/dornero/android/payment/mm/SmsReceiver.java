// Stand-in helper of the store's MM SMS plug-in (billing, not in this tree): notes the SDK's
// SMS-sent broadcast.
package com.dornero.android.payment.mm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsReceiver extends BroadcastReceiver
{
    private final SmsMmPlugin plugin;

    SmsReceiver(SmsMmPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        plugin.stateCode = getResultCode();
    }
}
