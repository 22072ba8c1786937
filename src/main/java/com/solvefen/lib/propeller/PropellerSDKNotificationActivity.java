/*
 * Trampoline activity for notification taps. It passes the notification extras to
 * PropellerSDK.handleNotification. When it is the root of its task, it also starts the app's
 * stored launch activity with the same extras. It finishes in every case. The launch activity
 * class is looked up by name from storage and cached in a static field.
 */
package com.solvefen.lib.propeller;

import static com.solvefen.lib.propeller.PropellerSDKUtil.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvefen.lib.propeller.PropellerSDKUtil.LogLevel;

/**
 * Handles responding to notifications.
 */
public class PropellerSDKNotificationActivity extends Activity {

    /* --- static fields --- */

    private static Class<?> mLaunchActivityClass;

    /* --- lifecycle --- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // True when no other activity sits below this one in its task, which is treated here as a
        // fresh launch.
        Boolean newLaunch = isTaskRoot();
        PropellerSDK.handleNotification(
            this,
            data,
            newLaunch
        );
        Class<?> launchActivityClass = newLaunch ? getLaunchActivityClass(this) : null;
        if (launchActivityClass != null) {
            Intent intent = new Intent(this, launchActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtras(data);
            startActivity(intent);
        }
        // Finishes unconditionally so this activity never stays on screen.
        finish();
    }

    /* --- static methods --- */

    private static Class<?> getLaunchActivityClass(Context context) {
        Class<?> activityClass = null;
        // On a cache miss the stored name is loaded; if the name is missing or the class cannot be
        // loaded, the field stays null and the next call tries again.
        if (mLaunchActivityClass == null) {
            String launchActivityClassName = PropellerSDKStorage.loadApplicationLaunchActivityData(context);
            if (launchActivityClassName == null) {
                log(LogLevel.WARN, "No launch activity class set");
            } else {
                try {
                    mLaunchActivityClass = Class.forName(launchActivityClassName);
                } catch (ClassNotFoundException classNotFoundException) {
                    log(LogLevel.ERROR, classNotFoundException, "No launch activity class found for " + launchActivityClassName);
                    return activityClass;
                }
            }
        }
        activityClass = mLaunchActivityClass;
        return activityClass;
    }

}
