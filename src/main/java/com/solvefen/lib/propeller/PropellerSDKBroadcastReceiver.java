/*
 * Base broadcast receiver that turns the intent's action and extras into a plain map before
 * handing them to the subclass's three-argument onReceive.
 */
package com.solvefen.lib.propeller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class PropellerSDKBroadcastReceiver extends BroadcastReceiver {

    /**
     * Final so subclasses only ever see the converted map. A conversion that throws
     * IllegalArgumentException is logged, and the subclass is then not called for that broadcast.
     */
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle data = intent.getExtras();
        try {
            onReceive(context, action, PropellerSDKUtil.toMap(data));
        } catch (IllegalArgumentException illegalArgumentException) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, illegalArgumentException, "Problem converting broadcast receiver data bundle to a map");
        }
    }

    public abstract void onReceive(Context context, String action, Map<String, Object> data);

}
