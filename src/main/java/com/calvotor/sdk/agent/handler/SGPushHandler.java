package com.calvotor.sdk.agent.handler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvotor.sdk.agent.push.SGPushService;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedVars;

/**
 * Starts push registration: keeps the other levels app key for SGActivity, then either asks C2DM
 * for a registration id (answered through SGPushReceiver) or, when one is stored, registers the
 * device with the push server again through SGPushService.
 */
public class SGPushHandler {

    private static final String TAG = "SG_PUSH_HANDLER : ";

    private Context context = null;
    private SGSharedVars sharedVars = null;

    public SGPushHandler(Activity activity, String senderId, String otherLevelAppkey, SGSharedVars sharedVars) {
        this.context = activity.getApplicationContext();
        this.sharedVars = sharedVars;
        sharedVars.storeKeyValue("sg_ol_appkey", otherLevelAppkey);
        register(senderId);
    }

    public void register(String senderId) {
        if (sharedVars.getKey("sg_push_regId").length() > 0) {
            SGPushService.runIntentInService(context, new Intent("com.calvotor.sdk.agent.push.REGISTER"));
        } else {
            SGLog.logDebug(TAG, "Requesting C2DM registration id for sender " + senderId);
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage("com.google.android.gsf");
            intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            intent.putExtra("sender", senderId);
            context.startService(intent);
        }
    }
}
