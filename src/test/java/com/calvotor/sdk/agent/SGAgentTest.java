/*
 * Exercises the agent's static entry points from a Robolectric game activity against a local
 * SGServer that starts once per class and is stopped and restarted to act out outages. Before each
 * test the agent's static handlers are cleared by reflection and init runs again, and setup waits
 * until a player id is stored in the analytics preferences. Listener interfaces are faked with
 * dynamic proxies that log each call into a shared list. Polling helpers drive the main looper
 * until a condition holds. The tests cover session analytics and their resend, web login and
 * opt-out dialogs, account calls, offline leaderboard scores, rewards, and push registration with
 * its inbox.
 */
package com.calvotor.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.AndroidException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.sdk.agent.handler.SGMetricsData;
import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGNetworkMonitor;
import com.calvotor.sdk.util.SGSharedVars;
import com.unity3d.player.UnityPlayer;

import example.sg.SGServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The SG agent as Unity calls it from the running game, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SGAgentTest {

    /**
     * Shared by every test; any test that stops it reassigns a fresh one in a finally block, so
     * the tests after it still find a running server.
     */
    static SGServer server;
    Activity activity;
    /** Calls that reached a listener, as "method arg...". */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
        server = SGServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The agent keeps its state in statics for the life of the process; each test is a new process.
        for (String name : new String[] {"metricsData", "sharedVars", "metricsHandler", "identityHandler", "pushHandler"}) {
            // The fields are private statics, so reflection is the only way in; nulling them makes
            // the init call below start from empty handlers instead of those left by an earlier
            // test.
            Field f = SGAgent.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
        // Fixes the device id; the rewards test relies on the server knowing the player by this
        // exact value.
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Cleared before init so that toSG only ever sees messages produced during this test.
        UnityPlayer.s_messages.clear();
        SGAgent.init(activity, "key1", "game1");
        // Init finishes in the background; setup is complete only once a non-empty mat_id has been
        // written to the preferences.
        waitFor(() -> prefs().getString("mat_id", "").length() > 0);
    }

    /**
     * Checks the condition first, then advances the main looper one virtual second and sleeps 20
     * ms of real time so background threads can run; it fails after 15 s of wall-clock time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The preferences file where the tests read the agent's ids, tokens, queued scores and push
     * data; the name is used exactly as spelled.
     */
    SharedPreferences prefs() {
        return activity.getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    <T> T listener(Class<T> type) {
        // Every call on the proxy is logged as the method name plus its arguments, with a List
        // shown by its size and anything else by its string form, so onRewardsReceived(5) becomes
        // "onRewardsReceived 5"; the handler always returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            StringBuilder call = new StringBuilder(m.getName());
            for (int i = 0; args != null && i < args.length; i++) {
                call.append(' ').append(args[i] instanceof List ? ((List<?>) args[i]).size() : args[i]);
            }
            calls.add(call.toString());
            return null;
        });
    }

    boolean called(String prefix) {
        // Holds the list's lock because streaming a synchronized list is not itself synchronized
        // while listener threads add to it.
        synchronized (calls) {
            return calls.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    @Test
    public void sessionAnalyticsReachTheServerAndAFailedSendIsQueuedAgain() throws Exception {
        // Init has registered the network monitor as a broadcast receiver on the application.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof SGNetworkMonitor));
        // Counts the batches already on the shared server, so this test reads only the batches it
        // causes.
        int before = server.batches.size();
        // A device that has been on for a while: the session is a new one, which reads the app's version.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        SGAgent.startSession(activity);
        SGAgent.logEvent("level_start", "3");
        SGAgent.logEventMap("shop", new String[] {"item"}, new String[] {"boots"});
        SGAgent.endSession(activity);
        waitFor(() -> server.batches.size() > before);
        // The first new batch holds both events in logging order: index 0 is the plain event and
        // index 1 the map event, whose parameters sit under p.
        JSONObject batch = server.batches.get(before);
        assertEquals(prefs().getString("mat_id", ""), batch.getString("mid"));
        assertEquals("game1", batch.getString("game"));
        // The batch carries the app's version string as av.
        assertEquals("1.0", batch.getString("av"));
        assertEquals("level_start", batch.getJSONArray("l").getJSONObject(0).getString("e"));
        assertEquals("boots", batch.getJSONArray("l").getJSONObject(1).getJSONObject("p").getString("item"));

        // The server is down: the batch comes back to the queue and goes with the next session.
        Field f = SGAgent.class.getDeclaredField("metricsData");
        f.setAccessible(true);
        SGMetricsData data = (SGMetricsData) f.get(null);
        SGServer.stop();
        try {
            SGAgent.startSession(activity);
            SGAgent.logEvent("level_end");
            SGAgent.endSession(activity);
            // Twelve one-second looper steps give the send time to be tried and to fail before the
            // queue is checked.
            for (int i = 0; i < 12; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                Thread.sleep(20);
            }
            // Exactly one event log back in the queue shows that the failed batch was queued again
            // rather than dropped.
            waitFor(() -> data.getNumEventLogs() == 1);
        } finally {
            // Restarting gives a new server with its own batches, so the check below reads its
            // index 0.
            server = SGServer.start();
        }
        // An empty session is enough to send the event that was queued again.
        SGAgent.startSession(activity);
        SGAgent.endSession(activity);
        waitFor(() -> server.batches.size() > 0);
        assertEquals("level_end", server.batches.get(0).getJSONArray("l").getJSONObject(0).getString("e"));
    }

    @Test
    public void aLoginTheServerRefusesIsReportedAsAnError() {
        List<String> answers = new ArrayList<>();
        // A reply with status 0 counts as a refusal: the listener gets only onLoginError with this
        // fixed message, and never onLoginComplete.
        new SGSharedVars(activity, "key", "game1").checkAndStoreMetricsId(null, "{\"status\":0}",
                new SGWebLoginListener() {
                    public void onLoginComplete(Bundle fbData) { answers.add("complete"); }
                    public void onLoginError(String errorMsg) { answers.add(errorMsg); }
                });
        assertEquals(Arrays.asList("Failed to fetch player ID"), answers);
    }

    @Test
    public void fbLoginTellsUnityAndTheLoginPageSetsOptOut() throws Exception {
        // With the server down, the FB login reports through the failure method name that was
        // handed to Unity.
        SGServer.stop();
        try {
            SGAgent.loginWithFB(activity, "SGObject", "OnLogin", "OnLoginFailed");
            waitFor(() -> toSG() != null);
            assertEquals("OnLoginFailed Failed to fetch player ID", toSG());
        } finally {
            server = SGServer.start();
        }
        // toSG returns the first SGObject message, so the list is cleared to let it see this login
        // rather than the earlier failure.
        UnityPlayer.s_messages.clear();
        SGAgent.loginWithFB(activity, "SGObject", "OnLogin", "OnLoginFailed");
        waitFor(() -> toSG() != null);
        assertEquals("OnLogin FB Login success", toSG());
        assertTrue(SGAgent.isPlayerLoggedIn());
        // A successful login is followed by an alert dialog, which the test waits for before
        // asking for the ID screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);

        // Forcing the screen (true) while logged in loads the page whose address ends in out.
        SGAgent.checkAndShowSegaIdScreen(activity, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calvotor.sdk.agent.handler.web.SGDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = find((ViewGroup) dialog.getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://pages.gamestudio.example/layer/.+/en/out"));
        // Acts out the page navigating to the logout address: the web client handles it, logs the
        // player out and closes the dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pages.gamestudio.example/logout");
        waitFor(() -> !SGAgent.isPlayerLoggedIn() && !dialog.isShowing());

        SGAgent.checkAndShowSegaIdScreen(activity, true);
        // Waits for a different dialog object, because the closed one stays the latest until the
        // logged-out page is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof com.calvotor.sdk.agent.handler.web.SGDialog);
        WebView login = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shadowOf(login).getLastLoadedUrl().endsWith("/in"));
        // A cancel-with-opt-out navigation sets opt-out at once, before any looper step, and
        // leaves the player logged out.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "http://pages.gamestudio.example/cancel/optout");
        assertTrue(SGAgent.isPlayerOptOut());
        assertFalse(SGAgent.isPlayerLoggedIn());

        Dialog last = ShadowDialog.getLatestDialog();
        SGAgent.showMoreGames(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() instanceof com.calvotor.sdk.agent.handler.web.SGDialog);
        WebView games = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The more-games address carries the game id given to init, followed by the version.
        assertTrue(shadowOf(games).getLastLoadedUrl().startsWith("http://mmp.gamestudio.example/api/get/ctype/1/g/game1/p/1/d/0/v/"));
    }

    /** The first message that Unity's SGObject got: "method text". */
    static String toSG() {
        // Locked because Unity messages can be added from background threads while the stream
        // runs.
        synchronized (UnityPlayer.s_messages) {
            return UnityPlayer.s_messages.stream().filter(m -> m[0].equals("SGObject")).map(m -> m[1] + " " + m[2])
                    .findFirst().orElse(null);
        }
    }

    /**
     * Depth-first search for the first WebView under the group, returning null when there is none;
     * a subtree that holds one is searched twice, once to test it and once to return the result.
     */
    static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void theAutomaticLoginPageKeepsToThePopUpFrequencyAndOptOut() throws Exception {
        // With a frequency of 2, three automatic calls are expected to show the page on exactly
        // two of them.
        SGAgent.setSegaIdPopUpFrequency(2);
        int shown = 0;
        for (int i = 0; i < 3; i++) {
            // Counts the shown dialogs before each call, so any new entry shows that this call got
            // past the gates.
            int before = ShadowDialog.getShownDialogs().size();
            SGAgent.checkAndShowSegaIdScreen(activity, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Past the gates a progress dialog shows at once, and the page follows the host check.
            if (ShadowDialog.getShownDialogs().size() > before) {
                // Looks only at dialogs added since this call for the web dialog, ignoring those
                // from earlier rounds.
                waitFor(() -> ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()).stream()
                        .anyMatch(d -> d instanceof com.calvotor.sdk.agent.handler.web.SGDialog));
                shown++;
            }
        }
        assertEquals(2, shown);
        // Once the player has opted out, the automatic call shows no dialog at all, not even the
        // progress one.
        SGAgent.setPlayerOptOut();
        int before = ShadowDialog.getShownDialogs().size();
        SGAgent.checkAndShowSegaIdScreen(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void accountCallsAnswerTheirListener() throws Exception {
        SGAuthenticationListener l = listener(SGAuthenticationListener.class);
        // The date of birth is in MM/DD/YYYY form, the only form register accepts, as the next
        // test shows.
        JSONObject params = new JSONObject().put(SGAgent.KEY_EMAIL, "sam@mail.example").put(SGAgent.KEY_PASSWORD, "pw1")
                .put(SGAgent.KEY_AVATARNAME, "Sam").put(SGAgent.KEY_DOB, "03/07/2001");
        SGAgent.registerSegaIdWithEmail(params, l);
        // Registering reports through the login callback and stores a non-empty token.
        waitFor(() -> called("onloginSegaIdWithEmail"));
        assertTrue(prefs().getString("token", "").length() > 0);
        SGAgent.loginSegaIdWithEmail("sam@mail.example", "wrong", l);
        // A wrong password reaches onError with the server's message, which is matched as a prefix
        // of the logged call.
        waitFor(() -> called("onError Invalid email or password"));
        SGAgent.updateProfile("Sammy", l);
        SGAgent.getDeviceFirstSeenDate(l);
        SGAgent.resendVerificationEmail("sam@mail.example", l);
        SGAgent.forgotPassword("sam@mail.example", l);
        // The four calls answer in any order, so all four callbacks are awaited together.
        waitFor(() -> called("onUpdateProfile") && called("onDeviceFirstSeen") && called("onResendVerificationEmail")
                && called("onResetPassword"));
        // The profile update changed the account's an field on the server.
        assertEquals("Sammy", server.account.get("an"));
        SGAgent.logout(activity);
        // Logout removes the token on the server and leaves it empty in the preferences.
        waitFor(() -> !server.account.containsKey("token"));
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void accountArgumentsAreCheckedBeforeAnyRequest() {
        SGAuthenticationListener l = listener(SGAuthenticationListener.class);
        // An email without @, one without a dot after @, and a blank password each throw
        // IllegalArgumentException from the call itself.
        String[][] bad = {{"sam.mail.example", "pw"}, {"sam@mail", "pw"}, {"sam@mail.example", " "}};
        for (String[] b : bad) {
            try {
                SGAgent.loginSegaIdWithEmail(b[0], b[1], l);
                fail(b[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A date not in MM/DD/YYYY form is refused with this exact message.
            SGAgent.registerSegaIdWithEmail(new JSONObject(Map.of("email", "a@b.example", "pd", "x", "dob", "2001-03-07")), l);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid date. Enter date in MM/DD/YYYY format", expected.getMessage());
        }
    }

    @Test
    public void scoresRecordedOfflineAreSentWhenTheNetworkComesBack() throws Exception {
        SGLeaderboardListener l = listener(SGLeaderboardListener.class);
        try {
            // Recording a score before any login throws AndroidException.
            SGAgent.recordScore("run", 100, true, null, l);
            fail();
        } catch (AndroidException notLoggedIn) {
        }
        SGAgent.loginWithFB(activity, listener(com.calvotor.sdk.agent.listener.SGWebLoginListener.class));
        waitFor(() -> called("onLoginComplete"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Swaps the active network for a disconnected Wi-Fi entry, so the next score is stored
        // locally.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SGAgent.recordScore("run", 1200, true, Map.of("zone", "seaside"), l);
        // Offline, the listener still hears success, the score sits in sg_lb_scores and nothing
        // reaches the server.
        waitFor(() -> called("onRecordScoreSuccess"));
        assertTrue(prefs().getString("sg_lb_scores", "").contains("1200"));
        assertNull(server.scores.get("run"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network alone is not enough: the connectivity broadcast makes the monitor
        // send the stored scores and empty sg_lb_scores.
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.scores.containsKey("run"));
        assertEquals("", prefs().getString("sg_lb_scores", ""));

        SGLBCriteria top = new SGLBCriteria();
        top.setLeaderboardName("global");
        List<List<SGLeaderboard>> got = new ArrayList<>();
        // Recorder fails the test on any onError; the leaderboards for the single criterion arrive
        // as one list.
        SGAgent.getLeaderboards("run", new SGLBCriteria[] {top}, false, new Recorder(got));
        waitFor(() -> !got.isEmpty());
        assertEquals("global", got.get(0).get(0).getName());
        assertEquals(1200, got.get(0).get(0).getPlayers().get(0).getScore());
        assertEquals("seaside", got.get(0).get(0).getPlayers().get(0).getMetadata().get("zone"));

        calls.clear();
        SGAgent.getFriendsScore(activity, "run", false, 50, 50, null, null, l);
        // With no friends, the friends-score call reports this error.
        waitFor(() -> called("onError Sega get friends score failed. Friend list empty"));

        // Adds one friend; of the two scores posted next, only that friend's is ranked with the
        // player's own.
        Facebook.addFriend("1001", "Alex");
        server.postScore("run", "1001", "Alex", 1500);
        server.postScore("run", "1002", "Not a friend", 1800);
        Recorder friends = new Recorder(got);
        SGAgent.getFriendsScore(activity, "run", false, 50, 50, null, null, friends);
        waitFor(() -> !friends.friends.isEmpty());
        List<SGPlayer> ranked = friends.friends.get(0);
        // Ranked by score, highest first: the friend's 1500 is rank 1 and the player's 1200 is
        // rank 2, while the 1800 from a non-friend is left out, so there are two entries.
        assertEquals(2, ranked.size());
        assertEquals("Alex", ranked.get(0).getName());
        assertEquals(1, ranked.get(0).getRank());
        assertEquals(1200, ranked.get(1).getScore());
        assertEquals(2, ranked.get(1).getRank());
    }

    /** Keeps the leaderboards it is given. */
    static class Recorder implements SGLeaderboardListener {
        final List<List<SGLeaderboard>> got;
        /**
         * Synchronized because the agent adds results from its own thread while the test polls the
         * list.
         */
        final List<List<SGPlayer>> friends = Collections.synchronizedList(new ArrayList<List<SGPlayer>>());
        Recorder(List<List<SGLeaderboard>> got) { this.got = got; }
        public void onRecordScoreSuccess() { }
        public void onFetchFriendsScore(String message, List<SGPlayer> scores) { friends.add(scores); }
        public void onFetchProfilePicture(String url, com.calvotor.sdk.agent.leaderboard.SGPlayerImage img, boolean ok) { }
        public void onFetchLeaderboards(String message, List<SGLeaderboard> list) { got.add(list); }
        public void onError(String message) { fail(message); }
    }

    @Test
    public void rewardsAreAnsweredOnceAndAcknowledged() throws Exception {
        // The rewards server knows the player by the device id.
        String mid = "a1b2c3d4";
        // Grants five reward units to the device id set in setUp.
        server.grant(mid, 5);
        SGFlurryClipsRewardsListener l = listener(SGFlurryClipsRewardsListener.class);
        SGAgent.getFlurryClipsRewards(l);
        // The first fetch reports 5 and acknowledges the grant, which removes it on the server, so
        // the second fetch reports 0.
        waitFor(() -> called("onRewardsReceived 5") && !server.rewards.containsKey(mid));
        SGAgent.getFlurryClipsRewards(l);
        waitFor(() -> called("onRewardsReceived 0"));
    }

    @Test
    public void pushRegistersTheDeviceAndAMessageOpensFromTheInbox() throws Exception {
        // Stores the push app key and starts the registration service intent with the sender id.
        SGAgent.enablePush(activity, "sender1", "olkey1", "SGObject", "OnPush", "OnPushFailed");
        assertEquals("olkey1", prefs().getString("sg_ol_appkey", ""));
        Intent register = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("sender1", register.getStringExtra("sender"));

        // No Play services here: C2DM's answers are broadcast to the game as they would arrive.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // Registration is done once the server holds the registration id and Unity has received
        // the success message.
        waitFor(() -> server.pushDevices.containsKey("reg-1") && toSG() != null);
        assertEquals("OnPush Push registration success", toSG());
        // The device record carries the app version as vid.
        assertEquals("1.0", server.pushDevices.get("reg-1").getString("vid"));

        // compose returns the server's id for the message; passing it as cid lets the inbox fetch
        // the message body later.
        String cid = server.compose("New course", "Try the seaside run");
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("m", "Try the seaside run")
                .putExtra("ty", "2").putExtra("t", "New course").putExtra("cid", cid));
        android.app.NotificationManager nm = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, on a channel that exists, and the message id is kept
        // in sg_push_pmsgs.
        waitFor(() -> shadowOf(nm).size() == 1);
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId()));
        assertTrue(prefs().getString("sg_push_pmsgs", "").contains(cid));

        SGAgent.showPushMessages(activity);
        // Robolectric only records started activities, so the inbox intent is built into an
        // activity here.
        Intent inbox = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.calvotor.sdk.agent.push.SGActivity.class, inbox).setup().get();
        // The list is the first child of the first child of the content view, and its item 0 is
        // the message title.
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("New course", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Clicking the item loads the message body into a WebView, which is searched for until it
        // appears.
        waitFor(() -> find((ViewGroup) screen.findViewById(android.R.id.content)) != null);
        assertTrue(shadowOf(find((ViewGroup) screen.findViewById(android.R.id.content))).getLastLoadDataWithBaseURL().data.contains("seaside"));
    }

    /** Sends a C2DM broadcast and runs the service that the receiver starts. */
    void deliver(Intent intent) {
        // Limited to this package so only the game's receiver gets it; the receiver starts the
        // push service, which is then created and started here.
        activity.sendBroadcast(intent.setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(com.calvotor.sdk.agent.push.SGPushService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs the service's handling of the delivered
        // intent.
        Robolectric.buildService(com.calvotor.sdk.agent.push.SGPushService.class, started).create().startCommand(0, 1);
    }
}
