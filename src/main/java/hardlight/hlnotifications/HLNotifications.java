/*
 * Bridges push-notification state between the Android activity lifecycle and Unity. onCreate
 * registers the instance, opens the notification preferences and sets up local notifications.
 * Unity then calls Unity_Initialise, which marks the module ready and either replays the cached
 * push token or requests a new one. ReceivedPushToken always caches a token but forwards it to
 * Unity only once initialised, so a token that arrives early is delivered at initialisation
 * instead.
 */
package hardlight.hlnotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityModuleBase;
import hardlight.hlcore.HLOutput;

public final class HLNotifications extends ActivityModuleBase {
    private static HLNotifications m_instance;

    /* Preferences */
    private SharedPreferences m_prefs;

    /* Unity Communication */
    private boolean m_initialised = false;
    private String m_unityGameObjectName = "";

    private boolean m_inForeground = false;

    /**
     * Android 12 and later require a mutability flag on every PendingIntent; the alarms' intents
     * are never changed by their receiver, so they are immutable.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // The caller's flags are kept and the immutable bit is ORed in, so a caller passing
        // FLAG_UPDATE_CURRENT gets both flags.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * True between the game activity's onResume and onPause.
     */
    public static boolean IsModuleInForeground() {
        return m_instance != null && m_instance.m_inForeground;
    }

    public static void ReceivedPushToken(String token) {
        // A token delivered before onCreate has no preferences to cache into, so it is dropped.
        if (m_instance == null)
            return;

        HLOutput.Log("hlnotifications", "Got FCM token");
        if (m_instance.m_initialised) {
            UnityPlayer.UnitySendMessage(m_instance.m_unityGameObjectName, "Native_ReceivedPushToken", token);
        }
        // Cache it
        SharedPreferences.Editor editor = m_instance.m_prefs.edit();
        editor.putString("push_token", token);
        // commit writes synchronously, so the token is stored before this method returns.
        editor.commit();
    }

    /* Unity JNI interface */
    public static void Unity_Initialise(String unityGameObjectName, boolean requestPermissionsOnInit, boolean showToastNotifications) {
        // Assumes onCreate has already set m_instance. Setting the flag first means any token that
        // arrives after this point goes straight to Unity.
        m_instance.m_initialised = true;
        m_instance.m_unityGameObjectName = unityGameObjectName;
        PushNotificationInterface.Initialise(m_instance.GetAppContext(), requestPermissionsOnInit, showToastNotifications);

        // Handle the return of the stored token.
        SharedPreferences prefs = m_instance.m_prefs;
        if (prefs.contains("push_token")) {
            String token = prefs.getString("push_token", "");
            UnityPlayer.UnitySendMessage(m_instance.m_unityGameObjectName, "Native_ReceivedPushToken", token);
        } else {
            // We didn't have a token - request one now
            PushNotificationInterface.forceRequestPushToken();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_instance = this;
        m_prefs = GetPreferences(".notifications");
        LocalNotificationInterface.Initialise(GetAppContext(), GetPreferences(".localnotifications"), true);
    }

    @Override public void onResume() {
        super.onResume();
        m_inForeground = true;
    }

    @Override public void onPause() {
        super.onPause();
        m_inForeground = false;
    }

}
