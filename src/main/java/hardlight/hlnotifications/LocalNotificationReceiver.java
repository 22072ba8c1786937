/*
 * Posts a system notification when a local notification broadcast arrives, unless HLNotifications
 * reports the module in the foreground. The body text is the "message_id" extra and the title is
 * the app's label. Tapping the notification opens the app's launch activity with the same extras
 * attached. Any exception is logged instead of rethrown.
 */
package hardlight.hlnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import hardlight.hlcore.HLOutput;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Resource id of the app label, used as the notification title.
            int stringId = context.getApplicationInfo().labelRes;

            Bundle extras = intent.getExtras();
            // A missing key gives null body text; a null extras bundle throws here and is caught
            // below.
            String data = extras.getString("message_id");

            if(HLNotifications.IsModuleInForeground() == true)
            {
                // App is in foreground, so don't do anything
                HLOutput.Log("hlnotifications","Local Notification Received, but app is foregrounded so ignoring - " + extras.toString());
                return;
            }

            HLOutput.Log("hlnotifications", "Local Notification Received - " + extras.toString());

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK drops
            // the task's existing activities first.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The notification's data (bundle_id) reaches the game, where ParseBundle reads it.
            launchIntent.putExtras(extras);
            // CANCEL_CURRENT replaces an earlier pending intent with request code 0, so the new
            // extras are delivered.
            PendingIntent appIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = context.getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentText(data);
            notificationBuilder.setContentTitle(context.getString(stringId));
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_color));
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound));
            notificationBuilder.setContentIntent(appIntent);
            notificationBuilder.setAutoCancel(true);

            NotificationManager manager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // The fixed id 1 means each new notification replaces the previous one instead of
            // stacking.
            manager.notify(1, notificationBuilder.build());
        }
        catch(Exception e)
        {
            // On failure no notification is shown.
            HLOutput.Log("hlnotifications", "Local Notification Received Exception: " + e.toString());
        }
    }
}
