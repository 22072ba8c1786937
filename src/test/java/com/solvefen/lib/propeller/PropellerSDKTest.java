/*
 * Tests PropellerSDKActivity as started by the game: its page messages, its calls to
 * SdkHostServer, local notifications and analytics. launch has a game activity start the screen
 * for result with package-prefixed extras and builds the screen from the recorded intent. Page
 * actions are injected by calling the JavaScript interface the screen registers on its WebView,
 * and server work is awaited by polling with the main looper idled. setUp clears the shared
 * server's logs and three cooldowns so that each test starts from the same state.
 */
package com.solvefen.lib.propeller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvotor.gamelib.ActivityGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK screen started from the game, its server calls, notifications and analytics. */
@RunWith(RobolectricTestRunner.class)
public class PropellerSDKTest
{
  /** One stand-in for all tests: the SDK's clients keep the URLs they were started with. */
  private static SdkHostServer s_server;
  /**
   * Collects the intents received by every receiver that listen registers, whether local or
   * global.
   */
  private final List<Intent> m_broadcasts = new ArrayList<>();
  private Context m_context;

  @Before
  public void setUp() throws Exception
  {
    // Port 0 asks for any free port; the server is created in the first test and reused in every
    // later one.
    if (s_server == null)
      s_server = new SdkHostServer(0);
    s_server.requests.clear();
    s_server.events.clear();
    m_context = RuntimeEnvironment.getApplication();
    // Each test starts with these three cooldown keys cleared, so a sync made in one test does not
    // hold back the next.
    for (String type : new String[] {PropellerSDKDynamicData.COOLDOWN_SYNC_CHALLENGE_COUNTS.key(),
        PropellerSDKDynamicData.COOLDOWN_SYNC_TOURNAMENT_INFO.key(), PropellerSDKDynamicData.COOLDOWN_REQUEST_DYNAMIC_DATA.key()})
      PropellerSDKCooldownManager.instance().clear(type);
  }

  /** The game starts the SDK screen for result, as Unity would, and returns the screen. */
  private ActivityController<PropellerSDKActivity> launch(Bundle launchParams)
  {
    Activity game = Robolectric.buildActivity(ActivityGame.class).setup().get();
    // Every extra key is the game's package name followed by the constant, and the tests read the
    // result back with the same prefix.
    String pkg = game.getPackageName();
    Bundle params = new Bundle();
    params.putString("gameID", "dash");
    params.putString("gameSecret", "secret");
    Intent intent = new Intent(game, PropellerSDKActivity.class)
        .putExtra(pkg + PropellerSDKActivity.INTENT_EXTRA_PSDK_URL, Uri.parse(s_server.pageUrl()))
        .putExtra(pkg + PropellerSDKActivity.INTENT_EXTRA_PSDK_PARAMS, params)
        .putExtra(pkg + PropellerSDKActivity.INTENT_EXTRA_PSDK_LAUNCH_PARAMS, launchParams)
        .putExtra(pkg + PropellerSDKActivity.INTENT_EXTRA_PSDK_LAUNCH_ACTION, 3)
        .putExtra(pkg + PropellerSDKActivity.INTENT_EXTRA_PSDK_LAUNCH_ORIENTATION, "landscape");
    // Robolectric only records this start; the screen is then built from the recorded intent,
    // which carries all the extras above.
    game.startActivityForResult(intent, 12345);
    ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
    return Robolectric.buildActivity(PropellerSDKActivity.class, started.intent).setup();
  }

  /**
   * Polls up to 750 times with a 20 ms sleep, about fifteen seconds, idling the main looper each
   * round so posted callbacks run; it then idles once more and asserts, so a timeout fails with
   * "timed out" and an interrupt skips straight to that check.
   */
  private static void await(BooleanSupplier condition)
  {
    for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      try { Thread.sleep(20); } catch (InterruptedException e) { return; }
    }
    ShadowLooper.idleMainLooper();
    assertTrue("timed out", condition.getAsBoolean());
  }

  /**
   * Depth-first search for the first WebView under a view, or null if there is none.
   */
  private static WebView webView(View view)
  {
    if (view instanceof WebView)
      return (WebView) view;
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        WebView found = webView(((ViewGroup) view).getChildAt(i));
        if (found != null)
          return found;
      }
    return null;
  }

  /** The page's actions arrive through the interface the screen registers for it. */
  private static void page(PropellerSDKActivity screen, String message)
  {
    // getJavascriptInterface returns the object registered as grantooHostInterface, and calling
    // message on it delivers the query string as the page would.
    WebView webView = webView(screen.getWindow().getDecorView());
    ((PropellerSDKJSInterface) shadowOf(webView).getJavascriptInterface("grantooHostInterface")).message(message);
    // Idling afterwards runs whatever the message posted to the main thread before the caller
    // checks the result.
    ShadowLooper.idleMainLooper();
  }

  private void listen(String action, boolean local)
  {
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { m_broadcasts.add(intent); }
    };
    // Local receivers go through LocalBroadcastManager and the others register on the context as
    // not exported, so each action must be listened for on the same channel the SDK uses to send
    // it.
    if (local)
      LocalBroadcastManager.getInstance(m_context).registerReceiver(receiver, new IntentFilter(action));
    else
      m_context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
  }

  @Test
  public void screenLoadsThePageAndFinishesWithItsResult() throws Exception
  {
    PropellerSDKActivity screen = launch(new Bundle()).get();
    String url = shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
    // The page URL gets a query that holds at least the launch orientation and the game ID from
    // the params.
    assertTrue(url, url.startsWith(s_server.pageUrl() + "?") && url.contains("gameOrientation=landscape") && url.contains("gameID=dash"));

    // A share the game does not handle itself is offered through Android's share sheet.
    page(screen, "sdkAction=socialshare&subject=Join&long=Beat%20my%20score&link=http%3A%2F%2Flocalhost%2Fm1");
    android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertEquals("Beat my score", shadowOf(dialog).getMessage().toString());
    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    Intent chooser;
    // Skips earlier started intents until the chooser; if no chooser was started,
    // getNextStartedActivity returns null and getAction throws.
    do chooser = shadowOf(screen).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text is the long message, a space, then the link URL-decoded.
    assertEquals("Beat my score http://localhost/m1", share.getStringExtra(Intent.EXTRA_TEXT));

    // respond finishes the screen with RESULT_OK, the echoed launch action, and a SUCCESS result
    // whose data holds the match ID.
    page(screen, "sdkAction=respond&tournamentID=t1&matchID=m1");
    assertTrue(screen.isFinishing());
    Intent result = shadowOf(screen).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals(3, result.getIntExtra(screen.getPackageName() + PropellerSDKActivity.INTENT_EXTRA_PSDK_LAUNCH_ACTION, -1));
    PropellerSDKResult sdkResult = result.getParcelableExtra(screen.getPackageName() + PropellerSDKActivity.INTENT_EXTRA_PSDK_RESULT);
    assertEquals(PropellerSDKResult.State.SUCCESS, sdkResult.getState());
    assertEquals("m1", sdkResult.getData().getString("matchID"));
  }

  @Test
  public void screenStartedOfflineFinishesFailedWithoutCallingTheServers()
  {
    // Going offline before launch makes the screen finish at once with FAILED and a toast, with no
    // request logged by the server.
    offline(true);
    PropellerSDKActivity screen = launch(new Bundle()).get();
    assertTrue(screen.isFinishing());
    PropellerSDKResult sdkResult = shadowOf(screen).getResultIntent()
        .getParcelableExtra(screen.getPackageName() + PropellerSDKActivity.INTENT_EXTRA_PSDK_RESULT);
    assertEquals(PropellerSDKResult.State.FAILED, sdkResult.getState());
    assertEquals("Data network connection required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertTrue(s_server.requests.isEmpty());
  }

  @Test
  public void screenStartedWithoutItsExtrasFinishesFailed()
  {
    Activity game = Robolectric.buildActivity(ActivityGame.class).setup().get();
    // The intent has none of the prefixed extras, and the screen is expected to finish FAILED
    // during setup.
    ActivityController<PropellerSDKActivity> controller =
        Robolectric.buildActivity(PropellerSDKActivity.class, new Intent(game, PropellerSDKActivity.class)).setup();
    PropellerSDKActivity screen = controller.get();
    assertTrue(screen.isFinishing());
    PropellerSDKResult sdkResult = shadowOf(screen).getResultIntent()
        .getParcelableExtra(screen.getPackageName() + PropellerSDKActivity.INTENT_EXTRA_PSDK_RESULT);
    assertEquals(PropellerSDKResult.State.FAILED, sdkResult.getState());
    controller.destroy();
  }

  /**
   * Sets the shadow's active network to Wi-Fi, disconnected or connected; this lasts until offline
   * is called again.
   */
  private void offline(boolean offline)
  {
    ConnectivityManager connectivity = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        offline ? android.net.NetworkInfo.DetailedState.DISCONNECTED : android.net.NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, offline ? android.net.NetworkInfo.State.DISCONNECTED : android.net.NetworkInfo.State.CONNECTED));
  }

  @Test
  public void screenLogsInSyncsAndRenewsAnExpiredToken() throws Exception
  {
    // The challenge count broadcast is listened for globally and the API status updates locally.
    listen(PropellerSDK.ACTION_CHALLENGE_COUNT, false);
    listen("PropellerSDKServerAPIStatusUpdated", true);
    PropellerSDKActivity screen = launch(new Bundle()).get();
    // The count request is awaited first; by then the assertions expect a valid stored user and
    // the presence request to have been made.
    await(() -> s_server.requests.contains("POST /challenge/v1/games/dash/groups/count"));
    Bundle user = PropellerSDKStorage.loadUserDetails(screen);
    assertTrue(PropellerSDKUtil.hasValidUser(user));
    assertTrue(s_server.requests.contains("GET /cdn/api/v1/games/dash/tournaments/presence"));
    // The monitor reports each server API (fuel, challenge) in the order their answers come.
    await(() -> m_broadcasts.stream().anyMatch(i -> "fuel".equals(i.getStringExtra("name"))));

    // The page reads the stored credentials back through its callback.
    page(screen, "sdkAction=getCredentials&callback=onCredentials");
    // The credentials come back as a URL loaded into the WebView; only the start of the userId
    // value is checked.
    assertTrue(shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl().contains("\"userId\":\"p"));

    page(screen, "sdkAction=ready");
    // Ready makes the screen fetch the dynamic data; the stored checksum key shows it has arrived,
    // and the analytics URL is the page URL with /sdk/ replaced by /analytics.
    await(() -> PropellerSDKStorage.loadDynamicData(screen).containsKey("checksum"));
    assertEquals(s_server.pageUrl().replace("/sdk/", "/analytics"), PropellerSDKDynamicData.ANALYTICS_API_URL.value(screen));

    // An expired token is renewed and the call made again with the new one.
    String oldToken = user.getString(PropellerSDKUserDetail.TOKEN.value());
    // The server marks the current tokens as expired, and the count cooldown, request log and
    // broadcasts are cleared so only the renewal is seen.
    s_server.expireTokens();
    PropellerSDKCooldownManager.instance().clear(PropellerSDKDynamicData.COOLDOWN_SYNC_CHALLENGE_COUNTS.key());
    s_server.requests.clear();
    m_broadcasts.clear();
    // The callback only sets the count to 0; the test waits instead on the logged requests and the
    // count broadcast.
    assertTrue(FuelAPI.instance().requestChallengeCounts(screen, Arrays.asList("t1"), new FuelAPI.RequestCallback() {
      @Override public void onCompleted(FuelAPI.Request request, java.util.Map<String, Object> result) { PropellerSDK.instance().setChallengeCounts(0); }
    }));
    // A count from the earlier sync may still arrive; the renewal is the refused count, login, count again.
    List<String> renewal = Arrays.asList("POST /challenge/v1/games/dash/groups/count", "POST /api/v1/games",
        "POST /challenge/v1/games/dash/groups/count");
    // The request log is copied before indexOfSubList, since the server thread may still be adding
    // to it.
    await(() -> java.util.Collections.indexOfSubList(new ArrayList<>(s_server.requests), renewal) >= 0);
    await(() -> m_broadcasts.stream().anyMatch(i -> PropellerSDK.ACTION_CHALLENGE_COUNT.equals(i.getAction())));
    String newToken = PropellerSDKStorage.loadUserDetails(screen).getString(PropellerSDKUserDetail.TOKEN.value());
    // The stored token must now differ from the one saved at login.
    assertTrue(!newToken.equals(oldToken));
  }

  @Test
  public void matchResultTheScreenIsLaunchedWithIsSubmitted() throws Exception
  {
    Bundle result = new Bundle();
    result.putString("sdkAction", "result");
    result.putString("tournamentID", "t1");
    result.putString("matchID", "m7");
    result.putLong("score", 1200);
    PropellerSDKActivity screen = launch(result).get();
    // The launch bundle alone makes the screen submit the score for match m7, and the stored last
    // match result is expected to be emptied afterwards.
    await(() -> s_server.requests.contains("POST /api/v1/games/dash/matches/m7/submit_score"));
    await(() -> PropellerSDKStorage.loadLastOnlineMatchResultData(screen).isEmpty());

  }

  @Test
  public void localNotificationIsPostedWhenItsAlarmComesDueAndItsTapReachesTheSDK()
  {
    // A game activity is built first, since the notification tap is expected to start
    // ActivityGame.
    Robolectric.buildActivity(ActivityGame.class).setup();
    listen(PropellerSDK.ACTION_NOTIFICATION, false);
    Bundle note = new Bundle();
    note.putString("message", "The weekly tournament has started");
    String id = PropellerSDKLocalNotification.TOURNAMENT_START_NOW.notificationId("week1");
    // Schedules the alarm one second ahead for the receiver class the SDK reports; fireAlarm then
    // delivers it at once instead of waiting.
    assertTrue(PropellerSDKUtil.scheduleAlarm(m_context, id, PropellerSDKUtil.getLocalNotificationReceiverClass(m_context),
        note, System.currentTimeMillis() + 1000, 0));
    ShadowAlarmManager alarms = shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE));
    alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
    ShadowLooper.idleMainLooper();

    NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is posted with the SDK class name as its tag and id 0.
    Notification notification = shadowOf(manager).getNotification(PropellerSDK.class.getName(), 0);
    assertEquals("The weekly tournament has started", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(m_context.getApplicationInfo().icon, notification.getSmallIcon().getResId());

    // getSavedIntent gives the intent inside the notification's PendingIntent, from which the
    // tapped screen is built.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    Activity tapped = Robolectric.buildActivity(PropellerSDKNotificationActivity.class, tap).setup().get();
    // Opening the tap starts the game, broadcasts the message once, and removes the notification.
    assertEquals(ActivityGame.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
    assertEquals(1, m_broadcasts.size());
    assertEquals("The weekly tournament has started", m_broadcasts.get(0).getStringExtra("message"));
    assertNull(shadowOf(manager).getNotification(PropellerSDK.class.getName(), 0));
  }

  @Test
  public void localNotificationsSwitchedOffOrInactiveAreNotPosted()
  {
    NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
    Bundle note = new Bundle();
    note.putString("message", "ends soon");
    // TOURNAMENT_START_WARN is inactive by default
    Intent warn = new Intent().setData(Uri.parse("grantoohost://pkg/" + PropellerSDKLocalNotification.TOURNAMENT_START_WARN.notificationId(null))).putExtras(note);
    // Each call passes the notification's intent together with an intent for
    // PropellerSDKNotificationActivity.
    PropellerSDK.handleLocalNotification(m_context, warn, new Intent(m_context, PropellerSDKNotificationActivity.class));
    assertEquals(0, shadowOf(manager).size());

    // With local notifications switched off, even TOURNAMENT_END_WARN posts nothing; switched back
    // on, the same intent posts one notification.
    PropellerSDKNotificationManager.setEnabled(m_context, false, null, PropellerSDKNotificationType.LOCAL);
    Intent end = new Intent().setData(Uri.parse("grantoohost://pkg/" + PropellerSDKLocalNotification.TOURNAMENT_END_WARN.notificationId(null))).putExtras(note);
    PropellerSDK.handleLocalNotification(m_context, end, new Intent(m_context, PropellerSDKNotificationActivity.class));
    assertEquals(0, shadowOf(manager).size());
    PropellerSDKNotificationManager.setEnabled(m_context, true, null, PropellerSDKNotificationType.LOCAL);
    PropellerSDK.handleLocalNotification(m_context, end, new Intent(m_context, PropellerSDKNotificationActivity.class));
    assertEquals(1, shadowOf(manager).size());
  }

  @Test
  public void analyticsAreCachedOfflineAndSentWithTheNextEvent() throws Exception
  {
    PropellerSDKActivity screen = launch(new Bundle()).get();
    page(screen, "sdkAction=ready");
    await(() -> PropellerSDKStorage.loadDynamicData(screen).containsKey("checksum"));

    // While offline, the error event goes into the cache and nothing reaches the server.
    offline(true);
    PropellerSDKAnalytics.instance().sendErrorAnalytics(screen, PropellerSDKAnalytics.Event.WEBVIEW_LOADING, "offline");
    assertEquals(1, PropellerSDKStorage.loadCachedAnalyticsEvents(screen).size());
    assertTrue(s_server.events.isEmpty());

    offline(false);
    // The next event sent online is expected to flush the cached one first, so the server sees
    // Errors and then App run, and the cache then reads back as null rather than empty.
    PropellerSDKAnalytics.instance().sendAnalytics(screen, PropellerSDKAnalytics.Event.APP_RUN);
    await(() -> s_server.events.size() == 2);
    assertEquals("Errors", s_server.events.get(0).getString("event"));
    assertEquals("App run", s_server.events.get(1).getString("event"));
    assertNull(PropellerSDKStorage.loadCachedAnalyticsEvents(screen));
  }
}
