package hardlight.hlnotifications;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

/**
 * Push token glue between HLNotifications and the push service (Firebase Cloud Messaging).
 */
public final class PushNotificationInterface {
    private static final int REQUEST_POST_NOTIFICATIONS = 7001;

    /**
     * From Android 13 a notification is shown only once the user allows it, so the permission is
     * asked for here when Unity wants it asked on init.
     */
    public static void Initialise(Context appContext, boolean requestPermissions, boolean showToast) {
        if (requestPermissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && UnityPlayer.currentActivity != null
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_POST_NOTIFICATIONS);
        }
    }

    /**
     * Asks the push service for this install's token; it arrives on the main thread and is handed
     * to HLNotifications, which stores it and sends it to Unity.
     */
    public static void forceRequestPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                HLNotifications.ReceivedPushToken(task.getResult());
            } else {
                HLOutput.LogError("hlnotifications", "Push token request failed", task.getException());
            }
        });
    }
}
