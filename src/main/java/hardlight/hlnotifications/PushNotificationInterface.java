package hardlight.hlnotifications;

import android.content.Context;

/**
 * Push token glue between HLNotifications and the push service.
 */
public final class PushNotificationInterface {
    private static Context m_appContext;
    private static boolean m_requestPermissions;
    private static boolean m_showToast;

    public static void Initialise(Context appContext, boolean requestPermissions, boolean showToast) {
        m_appContext = appContext;
        m_requestPermissions = requestPermissions;
        m_showToast = showToast;
    }

    public static void forceRequestPushToken() {
    }
}
