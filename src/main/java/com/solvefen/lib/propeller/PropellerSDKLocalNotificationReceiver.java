/*
 * Receives local notification broadcasts and logs their extras. It then passes the context, the
 * received intent, and a fresh intent aimed at the notification activity class from
 * getNotificationActivityClass to PropellerSDK.handleLocalNotification.
 */
package com.solvefen.lib.propeller;

import static com.solvefen.lib.propeller.PropellerSDKUtil.getNotificationActivityClass;
import static com.solvefen.lib.propeller.PropellerSDKUtil.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvefen.lib.propeller.PropellerSDKUtil.LogLevel;

/**
 * Receives local notification broadcasts intended for Propeller and dispatches them to the SDK.
 */
public class PropellerSDKLocalNotificationReceiver extends BroadcastReceiver {

    /* --- methods --- */

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras may be null, which only changes the log message; the hand-off below runs in
        // either case.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            log(LogLevel.DEBUG, "onReceive() called");
        } else {
            log(LogLevel.DEBUG, "onReceive() called with data " + extras.toString());
        }
        PropellerSDK.handleLocalNotification(
            context,
            intent,
            new Intent(context, getNotificationActivityClass(context))
        );
    }

}
