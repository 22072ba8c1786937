/*
 * Schedules and cancels local notifications through AlarmManager, keeping a persistent map from
 * notification id to type. Each id's CRC32 is the PendingIntent request code, which lets a later
 * schedule or cancel for the same id reach the same alarm. Extra key/value parameters are gathered
 * by ScheduleNotificationParams, attached to the next scheduled intent and then cleared.
 * ParseBundle reads such a list back from a launch bundle for the GetNotifications* accessors.
 * Initialise must run first, since it sets the context, the storage and every map.
 */
package hardlight.hlnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public final class LocalNotificationInterface {

    /**
     * Set by ParseBundle and indexed by GetNotificationsKey and GetNotificationsValue.
     */
    private static ArrayList<CoreUtilities.StringPair>  m_deepLinkingData;
    private static Context                  m_appContext;
    /**
     * Every entry in this storage is read as an alarm, and WriteActiveAlarms clears all of it, so
     * it must hold nothing else.
     */
    private static SharedPreferences        m_timerStorage;

    /**
     * Returns false when nothing is tracked. Otherwise it returns true only if every tracked id
     * still had a pending alarm, and the map is cleared even when some did not.
     */
    public static boolean CancelAllNotifications() {
        HLOutput.Log("hlnotifications", "CancelAllNotifications");
        if (m_activeAlarms.isEmpty()) {
            return false;
        }

        boolean canceled = true;
        for (Map.Entry<String, String> mapEntry : m_activeAlarms.entrySet()) {
            canceled &= CancelNotificationByID(mapEntry.getKey());
        }

        m_activeAlarms.clear();
        WriteActiveAlarms();

        return canceled;
    }

    /**
     * The map is keyed by id, so at most one entry can match, and only when it is stored under
     * this type.
     */
    public static boolean CancelNotification(String type, String id) {
        HLOutput.Log("hlnotifications", "CancelNotification " + type + " / " + id);
        if (!m_activeAlarms.containsValue(type)) {
            return false;
        }

        boolean canceled = true;
        Iterator<Map.Entry<String, String>> iterator = m_activeAlarms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> mapEntry = iterator.next();

            if (mapEntry.getValue().equals(type) && mapEntry.getKey().equals(id)) {
                canceled &= CancelNotificationByID(id);
                iterator.remove();
            }
        }

        WriteActiveAlarms();

        return canceled;
    }

    /**
     * The intent has to match the one built in ScheduleNotification, with the same receiver and
     * request code. FLAG_NO_CREATE then returns the existing PendingIntent, or null when no such
     * alarm is pending, giving false.
     */
    private static boolean CancelNotificationByID(String id) {
        HLOutput.Log("hlnotifications", "CancelNotificationByID " + id);
        int crc = StringToCRC(id);
        Intent myIntent = new Intent(m_appContext, LocalNotificationReceiver.class);
        PendingIntent pendingIntent = HLNotifications.getBroadcastPendingIntent(m_appContext, crc, myIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            HLOutput.Log("hlnotifications", "Cancelling notification success " + id);
            AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            return true;
        }

        return false;
    }

    /**
     * Removes every tracked id of this type through the iterator, which avoids a concurrent
     * modification of the map, then persists the smaller map.
     */
    public static boolean CancelNotificationByType(String type) {
        HLOutput.Log("hlnotifications", "CancelNotificationByType " + type);
// If the type isn't found then don't try to cancel any notifications.
        if (!m_activeAlarms.containsValue(type)) {
            return false;
        }

        boolean canceled = true;
        Iterator<Map.Entry<String, String>> iterator = m_activeAlarms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> mapEntry = iterator.next();

            if (mapEntry.getValue().equals(type)) {
                canceled &= CancelNotificationByID(mapEntry.getKey());
                iterator.remove();
            }
        }

        WriteActiveAlarms();

        return canceled;

    }

    /**
     * The index must lie between 0 and GetNotificationsSize() - 1, and ParseBundle must have
     * stored a list.
     */
    public static String GetNotificationsKey(int i) {
        return m_deepLinkingData.get(i).getKey();
    }

    public static int GetNotificationsSize() {
        if(m_deepLinkingData == null) {
            return 0;
        }
        return m_deepLinkingData.size();
    }

    public static String GetNotificationsValue(int i) {
        return m_deepLinkingData.get(i).getValue();
    }

    /**
     * Rebuilds all maps and reloads tracked alarms from storage, discarding whatever the maps held
     * before.
     */
    public static void Initialise(Context appContext, SharedPreferences timerStorage, Boolean showBadge) {
        HLOutput.Log("hlnotifications", "Local notifications initialised");
        m_appContext    = appContext;
        m_timerStorage  = timerStorage;

        m_cachedCRCs        = new HashMap<String, Integer>();
        m_activeAlarms      = new HashMap<String, String>();
        m_notificationParams= new HashMap<String, String>();
        ReadActiveAlarms();

// Create the notification channel if applicable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = appContext.getString(R.string.default_notification_channel_id);

// If the channel already exists just assume its suitable for notifications and play with it. Otherwise, create it.
            if(notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel defaultNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                defaultNotificationChannel.enableLights(true);
                defaultNotificationChannel.setLightColor(ContextCompat.getColor(appContext, R.color.notification_color));
                defaultNotificationChannel.enableVibration(true);
                // Android reads this pattern as alternating off and on times in milliseconds: wait
                // 500, vibrate 500, wait 100, vibrate 500.
                defaultNotificationChannel.setVibrationPattern(new long[]{500, 500, 100, 500});

                String notificationSoundPath = "android.resource://" + appContext.getPackageName() + "/" + R.raw.notification_sound;
                Uri soundUri = Uri.parse(notificationSoundPath);
                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                defaultNotificationChannel.setSound(soundUri, attributes);
                // These settings take effect only when the channel is created, because an existing
                // channel is left unchanged.
                defaultNotificationChannel.setShowBadge(showBadge);
                defaultNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(defaultNotificationChannel);
            }
        }
    }

    /**
     * A null bundle leaves the previous list in place. A bundle without "bundle_id" sets the list
     * to null, and GetNotificationsSize then reports 0.
     */
    public static void ParseBundle(Bundle bundle) {
        if (bundle != null) {
            m_deepLinkingData = (ArrayList<CoreUtilities.StringPair>) bundle.getSerializable("bundle_id");
        }
    }

    /**
     * Maps each notification id to its type, mirroring m_timerStorage.
     */
    private static Map<String, String> m_activeAlarms;
    private static Map<String, Integer> m_cachedCRCs;
    /**
     * Parameters waiting for the next ScheduleNotification call.
     */
    private static Map<String, String> m_notificationParams;

    /**
     * Each stored value is converted with toString and treated as a type.
     */
    private static void ReadActiveAlarms() {
        Map<String, ?> keys = m_timerStorage.getAll();
        SharedPreferences.Editor alarmEditor = m_timerStorage.edit();

        for(Map.Entry<String, ?> entry : keys.entrySet()){
            m_activeAlarms.put(entry.getKey(), entry.getValue().toString());
        }
        alarmEditor.commit();
    }

    /**
     * timeLong is wall-clock milliseconds since the epoch, as RTC_WAKEUP requires.
     */
    public static void ScheduleNotification(String message, long timeLong, String type, String id) {

        HLOutput.Log("hlnotifications", "timeLong = " + timeLong + " cal = " + Calendar.getInstance().getTimeInMillis());

        HLOutput.Log("hlnotifications", "Registering notification, message = "+message+" type = "+type+" id = "+id);
        int crc = 0;
        // With no id, the time becomes the id. For example, timeLong 90000 gives id "90000". Two
        // notifications scheduled for the same time without ids therefore share one request code,
        // and the second replaces the first.
        if (id != null && !id.isEmpty() && !id.equals("")) {
            crc = StringToCRC(id);
        } else {
            // Without an id, the scheduled time is used as the id.
            id = String.format("%d", timeLong);
            crc = StringToCRC(id);
        }

        Intent myIntent = new Intent(m_appContext, LocalNotificationReceiver.class);
        myIntent.putExtra("message_id", message);
        // The parameters travel as the list that ParseBundle reads back from the launch intent.
        ArrayList<CoreUtilities.StringPair> params = new ArrayList<CoreUtilities.StringPair>();
        for (Map.Entry<String, String> param : m_notificationParams.entrySet()) {
            params.add(new CoreUtilities.StringPair(param.getKey(), param.getValue()));
        }
        myIntent.putExtra("bundle_id", params);
        // Clear the notification parameters here so the next notification starts without them.
        if (!m_notificationParams.isEmpty()) {
            m_notificationParams.clear();
        }

        // FLAG_UPDATE_CURRENT swaps the new extras into an existing PendingIntent for this request
        // code, so rescheduling an id updates its message and parameters.
        PendingIntent pendingIntent = HLNotifications.getBroadcastPendingIntent(m_appContext, crc, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(
                AlarmManager.RTC_WAKEUP, // This alarm type wakes the device when it goes off.
                timeLong,     // The time that the alarm should be sent.
                pendingIntent // When the alarm goes off, this pending intent is broadcast to the receiver.
        );
        // Re-scheduling an id overwrites its recorded type.
        m_activeAlarms.put(id, type);
        WriteActiveAlarms();
    }

    /**
     * A repeated key overwrites the earlier value before the next schedule.
     */
    public static void ScheduleNotificationParams(String argKey, String argVal) {
        HLOutput.Log("hlnotifications", "Added Parameter "+argKey+" / "+argVal);
        m_notificationParams.put(argKey, argVal);
    }

    /**
     * The request code comes from the CRC32 of the id's bytes in the default charset, and each
     * result is stored in m_cachedCRCs.
     */
    private static int StringToCRC(String id) {
        if (m_cachedCRCs.containsValue(id)) {
            return m_cachedCRCs.get(id);
        } else {
            byte bytes[] = id.getBytes();
            Checksum checksum = new CRC32();
            checksum.update(bytes,0,bytes.length);
            // CRC32 produces an unsigned 32-bit value in a long. The cast keeps those 32 bits as a
            // signed int, so 0xFFFFFFFF becomes -1.
            int crc = (int) checksum.getValue();

            m_cachedCRCs.put(id, crc);
            return crc;
        }
    }

    /**
     * Rewrites the whole storage from the map on every change, so removed ids do not survive a
     * restart.
     */
    private static void WriteActiveAlarms() {
        SharedPreferences.Editor alarmEditor = m_timerStorage.edit();
        alarmEditor.clear();

        if (!m_activeAlarms.isEmpty()) {
            for (Map.Entry<String, String> mapEntry : m_activeAlarms.entrySet()) {
                alarmEditor.putString(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        alarmEditor.commit();
    }
}
