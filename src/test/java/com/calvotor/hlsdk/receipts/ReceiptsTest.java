/*
 * Drives the receipt queue end to end inside a Robolectric game activity. It waits for the
 * identification keys, initialises the queue in synchronous mode and queues one purchase, then
 * checks that the pending file never holds the product id as plain text. Before approval, two
 * processing passes send one UNVERIFIED result to Unity and then nothing more. After every request
 * is approved, the next pass sends a VALID result with the product and order id and deletes the
 * pending file.
 */
package com.calvotor.hlsdk.receipts;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A queued receipt is kept encrypted on disk and each result goes to Unity. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest
{
  /**
   * Flag bit passed to Receipts.init; the assertions that follow each processing call expect its
   * results to have reached Unity by the time the call returns.
   */
  private static final int SEND_DATA_SYNCHRONOUSLY = 0x1000;

  /**
   * Takes the newest Unity message, checks that it went to Store.OnReceiptVerified, and parses its
   * body as JSON.
   */
  private static JSONObject lastResult() throws Exception
  {
    String[] message = UnityPlayer.s_messages.get(UnityPlayer.s_messages.size() - 1);
    assertEquals("Store", message[0]);
    assertEquals("OnReceiptVerified", message[1]);
    return new JSONObject(message[2]);
  }

  @Test
  public void aQueuedReceiptIsKeptEncryptedAndItsResultsGoToUnity() throws Exception
  {
    ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class).setup();
    // Polls up to 500 times at 10 ms, about 5 s, until the keys listener has keys, so nothing is
    // queued before they exist.
    for (int i = 0; KeysListener.currentKeys() == null && i < 500; i++)
      Thread.sleep(10);
    game.pause().resume();
    try {
      assertTrue(Receipts.init(SEND_DATA_SYNCHRONOUSLY));
      String purchase = "{\"orderId\":\"GPA.1234\"}";
      assertTrue(Receipts.queueVerificationRequest("rings_100", purchase, "c2ln", null, null));
      // Queuing the same purchase a second time returns false, so a duplicate is refused rather
      // than queued twice.
      assertFalse(Receipts.queueVerificationRequest("rings_100", purchase, "c2ln", null, null));
      File pending = new File(game.get().getFilesDir(), "pending.hlsdk.r.data");
      // ISO-8859-1 maps every byte to exactly one char, so the product id would show up here if
      // the file stored it unencrypted.
      assertFalse(new String(Files.readAllBytes(pending.toPath()), "ISO-8859-1").contains("rings_100"));

      UnityResults results = new UnityResults("Store", "OnReceiptVerified");
      int sent = UnityPlayer.s_messages.size();
      assertTrue(Receipts.processVerificationRequests(results));
      assertEquals("UNVERIFIED", lastResult().getString("status"));
      assertTrue(Receipts.processVerificationRequests(results));
      // The second pass before approval added no message: the count grew by exactly one since it
      // was taken.
      assertEquals(sent + 1, UnityPlayer.s_messages.size());

      assertTrue(Receipts.approveAllVerificationRequests(true));
      assertTrue(Receipts.processVerificationRequests(results));
      JSONObject result = lastResult();
      assertEquals("VALID", result.getString("status"));
      assertEquals("rings_100", result.getString("product"));
      assertEquals("GPA.1234", result.getString("token"));
      assertFalse(pending.exists());
    } finally {
      Receipts.shutdown();
      game.pause();
    }
  }
}
