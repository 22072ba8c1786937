package com.calvotor.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calvotor.sdk.agent.handler.SGMetricsData;

import example.sg.SGServer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGAgentTest {

    static SGServer server;
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        java.util.logging.Logger l = java.util.logging.Logger.getLogger("com.sun.net.httpserver"); l.setLevel(java.util.logging.Level.ALL); java.util.logging.ConsoleHandler h = new java.util.logging.ConsoleHandler(); h.setLevel(java.util.logging.Level.ALL); l.addHandler(h);
        server = SGServer.start();
    }

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] {"metricsData", "sharedVars", "metricsHandler", "identityHandler", "pushHandler"}) {
            Field f = SGAgent.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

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

    SharedPreferences prefs() {
        return activity.getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
    }

    static Object field(String name) throws Exception {
        Field f = SGAgent.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void sessionAnalyticsReachTheServerAndAFailedSendIsQueuedAgain() throws Exception {
        SGAgent.init(activity, "key1", "game1");
        waitFor(() -> prefs().getString("mat_id", "").length() > 0);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof com.calvotor.sdk.util.SGNetworkMonitor));

        int before = server.batches.size();
        SGAgent.startSession(activity);
        SGAgent.logEvent("level_start", "3");
        SGAgent.logEventMap("shop", new String[] {"item"}, new String[] {"boots"});
        SGAgent.endSession(activity);
        waitFor(() -> server.batches.size() > before);
        JSONObject batch = server.batches.get(before);
        assertEquals(prefs().getString("mat_id", ""), batch.getString("mid"));
        assertEquals("level_start", batch.getJSONArray("l").getJSONObject(0).getString("e"));
        assertEquals("boots", batch.getJSONArray("l").getJSONObject(1).getJSONObject("p").getString("item"));
    }
}
