/*
 * Drives local and push notifications through a Robolectric game activity. The tests schedule and
 * cancel alarms by type and id, fire them by hand, and read back the notifications, tap intents
 * and Unity messages that result. Each test starts from a freshly set up ActivityGame with an
 * empty list of messages sent to Unity. The tests expect an alarm to post a notification while the
 * game is paused, and nothing while the game is in front.
 */
package hardlight.hlnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvotor.gamelib.ActivityGame;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application m_app;
    private ActivityController<ActivityGame> m_game;

    @Before public void startGame() {
        m_app = RuntimeEnvironment.getApplication();
        m_game = Robolectric.buildActivity(ActivityGame.class).setup();
        // Idling runs the work that setup posted to the main thread before the list is cleared, so
        // each test counts only its own Unity messages.
        ShadowLooper.idleMainLooper();
        UnityPlayer.s_messages.clear();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Sends every alarm still set, as AlarmManager does when each comes due. */
    private void deliverAlarms() throws Exception {
        // Each pending intent is sent at once, whatever its trigger time. Idling the looper
        // afterwards runs whatever the receivers posted to the main thread.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarm.operation.send();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test public void scheduledNotificationShowsInBackgroundAndOpensTheGameWithItsData() throws Exception {
        long due = System.currentTimeMillis() + 60000;
        // The key and value set here are expected back in the extras of the tapped n1
        // notification.
        LocalNotificationInterface.ScheduleNotificationParams("reward", "gems");
        LocalNotificationInterface.ScheduleNotification("Come back", due, "daily", "n1");
        LocalNotificationInterface.ScheduleNotification("Cancelled", due, "daily", "n2");
        // Cancelling takes the same type and id used to schedule. Removing n2 leaves only n1's
        // alarm, due at exactly the time given.
        assertTrue(LocalNotificationInterface.CancelNotification("daily", "n2"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(due, alarms().peekNextScheduledAlarm().triggerAtTime);

        m_game.pause();
        deliverAlarms();

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        // Title and channel are not passed in; the test expects Game and default_channel from the
        // app itself.
        assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_channel", shown.getChannelId());

        // Sending the content intent stands in for a tap. It must start ActivityGame, whose extras
        // ParseBundle turns into exactly one key and value pair.
        shown.contentIntent.send();
        Intent opened = shadowOf(m_app).getNextStartedActivity();
        assertEquals(ActivityGame.class.getName(), opened.getComponent().getClassName());
        LocalNotificationInterface.ParseBundle(opened.getExtras());
        assertEquals(1, LocalNotificationInterface.GetNotificationsSize());
        assertEquals("reward", LocalNotificationInterface.GetNotificationsKey(0));
        assertEquals("gems", LocalNotificationInterface.GetNotificationsValue(0));
    }

    @Test public void alarmWhileTheGameIsInFrontShowsNothing() throws Exception {
        LocalNotificationInterface.ScheduleNotification("Come back", System.currentTimeMillis() + 1000, "daily", "n1");
        deliverAlarms();
        assertTrue(notifications().isEmpty());
    }

    @Test public void alarmsAreCancelledByTypeAfterTheGameRestarts() {
        long due = System.currentTimeMillis() + 60000;
        LocalNotificationInterface.ScheduleNotification("a", due, "daily", "n1");
        LocalNotificationInterface.ScheduleNotification("b", due, "daily", "n2");
        LocalNotificationInterface.ScheduleNotification("c", due, "event", "n3");
        // The alarms must survive the game being destroyed and restarted. With two daily alarms
        // and one event alarm, cancelling daily returns true and leaves one alarm; a repeat finds
        // none and returns false. Cancelling all behaves the same way.
        m_game.pause().stop().destroy();
        Robolectric.buildActivity(ActivityGame.class).setup();

        assertTrue(LocalNotificationInterface.CancelNotificationByType("daily"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertFalse(LocalNotificationInterface.CancelNotificationByType("daily"));
        assertTrue(LocalNotificationInterface.CancelAllNotifications());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(LocalNotificationInterface.CancelAllNotifications());
    }

    @Test public void pushTokenReachesUnityAndIsStored() {
        // The first initialise requests POST_NOTIFICATIONS. After the looper runs, Unity gets one
        // message to the named object with Native_ReceivedPushToken and a non-empty token, which
        // is also saved as push_token in the package's .notifications preferences.
        HLNotifications.Unity_Initialise("Notifications", true, false);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(m_game.get()).getLastRequestedPermission().requestedPermissions[0]);
        ShadowLooper.idleMainLooper();

        assertEquals(1, UnityPlayer.s_messages.size());
        String[] message = UnityPlayer.s_messages.get(0);
        assertEquals("Notifications", message[0]);
        assertEquals("Native_ReceivedPushToken", message[1]);
        String token = message[2];
        assertFalse(token.isEmpty());
        assertEquals(token, m_app.getSharedPreferences(m_app.getPackageName() + ".notifications", Context.MODE_PRIVATE).getString("push_token", null));

        // Later starts hand Unity the stored token.
        HLNotifications.Unity_Initialise("Other", false, false);
        assertEquals(token, UnityPlayer.s_messages.get(1)[2]);
        assertEquals("Other", UnityPlayer.s_messages.get(1)[0]);
    }
}
