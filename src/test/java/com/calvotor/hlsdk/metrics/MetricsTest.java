/*
 * Drives the metrics client through one game session against a local MetricsServer and checks what
 * each upload carried. Events logged after init are sent as one JSON payload when the activity
 * pauses; pings are skipped when looking for the last upload. Stopping the server makes uploads
 * fail. Once the server answers again, the held events are sent at a later pause, oldest batch
 * first.
 */
package com.calvotor.hlsdk.metrics;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.SessionListener;
import com.calvotor.hlsdk.stream.BitStreamInputStream;

import example.sdk.MetricsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The events of a session are uploaded when the game goes to the background, and retried. */
@RunWith(RobolectricTestRunner.class)
public class MetricsTest
{
  private static final int SEND_DATA_SYNCHRONOUSLY = 0x8000;

  private static JSONObject lastUpload() throws Exception
  {
    List<String> received = MetricsServer.received;
    // Scans from the newest payload, so the most recent non-ping upload wins; returns null when
    // only pings or nothing arrived.
    for (int i = received.size() - 1; i >= 0; i--) {
      JSONObject payload = new JSONObject(received.get(i));
      if (!"yes".equals(payload.optString("ping")))
        return payload;
    }
    return null;
  }

  private static List<String> names(JSONObject payload)
  {
    List<String> names = new ArrayList<>();
    // Each payload's l array holds events, and each event's e field is its name.
    JSONArray events = payload.optJSONArray("l");
    for (int i = 0; i < events.length(); i++)
      names.add(events.optJSONObject(i).optString("e"));
    return names;
  }

  @Test
  public void sessionEventsReachTheServerAndARefusedUploadIsSentAtTheNextStart() throws Exception
  {
    SessionListener.changedToBackGround();
    ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class).setup();
    // Waits up to about five seconds for the keys to become available before init.
    for (int i = 0; KeysListener.currentKeys() == null && i < 500; i++)
      Thread.sleep(10);
    // Port 0 takes any free port; the same port is reused on each restart, so the URL given to
    // init keeps working.
    int port = MetricsServer.start(0);
    MetricsServer.received.clear();
    try {
      assertTrue(Metrics.init(SEND_DATA_SYNCHRONOUSLY, "http://127.0.0.1:" + port + "/metrics-k.php"));
      assertTrue(Metrics.logEvent("level", "3"));
      assertTrue(Metrics.logPurchase("rings_100", "GPA.1234", "c2ln"));
      assertTrue(Metrics.logTouchEvent("menu", (short) 100, (short) 9000, 1, 2));
      assertTrue(Metrics.closeTouchEvents("menu"));
      game.pause();

      JSONObject upload = lastUpload();
      // Besides the four logged events, the payload starts with initialboot and update and ends
      // with sessionended, which the pause adds.
      assertEquals(Arrays.asList("initialboot", "update", "level", "inapppurchasecompleted", "tch", "sessionended"), names(upload));
      JSONObject purchase = upload.getJSONArray("l").getJSONObject(3).getJSONObject("p");
      assertEquals("GPA.1234", purchase.getString("transactionid"));
      assertEquals("c2ln", purchase.getString("verification"));
      JSONObject touch = upload.getJSONArray("l").getJSONObject(4).getJSONObject("p");
      BitStreamInputStream bits = new BitStreamInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(touch.getString("d"))));
      // Skips the leading variable-length number before the touch fields.
      bits.readVarNumber();
      assertEquals(100, bits.readBitFieldEx(13));
      // The y value of 9000 comes back as 8191, the largest value 13 bits can hold.
      assertEquals(8191, bits.readBitFieldEx(13));
      assertEquals(1, bits.readBitFieldEx(8));
      assertEquals(2, bits.readBitFieldEx(8));

      MetricsServer.stop();
      game.resume();
      assertTrue(Metrics.logEvent("level_start"));
      game.pause();
      // With the server down the upload fails, so the last payload received is still the earlier
      // one.
      assertEquals(upload.toString(), lastUpload().toString());

      MetricsServer.start(port);
      game.resume();
      // Once the server is back, the next resume and pause send the held level_start.
      assertTrue(names(lastUpload()).contains("level_start"));
      game.pause();

      // Two refused uploads are both sent once, oldest first, when the server answers again.
      MetricsServer.stop();
      game.resume();
      assertTrue(Metrics.logEvent("first"));
      game.pause();
      game.resume();
      assertTrue(Metrics.logEvent("second"));
      MetricsServer.start(port);
      MetricsServer.received.clear();
      game.pause();
      game.resume();
      game.pause();
      List<String> sent = new ArrayList<>();
      for (String received : MetricsServer.received)
        if (!"yes".equals(new JSONObject(received).optString("ping")))
          sent.addAll(names(new JSONObject(received)));
      // Keeps only the two marker names, so the list shows that each was sent once and in order.
      sent.retainAll(Arrays.asList("first", "second"));
      assertEquals(Arrays.asList("first", "second"), sent);
    } finally {
      Metrics.shutdown();
      MetricsServer.stop();
    }
  }
}
