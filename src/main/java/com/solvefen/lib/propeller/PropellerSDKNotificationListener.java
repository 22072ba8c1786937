package com.solvefen.lib.propeller;

import android.content.Context;

/**
 * Declares interface that may be implemented in order to be notified of certain events occurring within Propeller.
 */
public interface PropellerSDKNotificationListener {

    /**
     * Called once per concrete type whose enabled state was written.
     */
    void sdkOnNotificationDisabled(Context context, PropellerSDKNotificationType notificationType);

    void sdkOnNotificationEnabled(Context context, PropellerSDKNotificationType notificationType);

}
