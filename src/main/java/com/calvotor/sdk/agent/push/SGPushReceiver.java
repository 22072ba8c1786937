package com.calvotor.sdk.agent.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives C2DM registration ids and push messages and hands them to SGPushService.
 */
public class SGPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SGPushService.runIntentInService(context, intent);
    }
}
