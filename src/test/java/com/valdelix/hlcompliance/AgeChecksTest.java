/*
 * Checks the two age-check bridges with an ActivityGame set up by Robolectric: Google Play age
 * signals through real and fake requests, and Amazon age verification through a content provider
 * registered under the "amzn_appstore" authority. Play results are flattened into comma-joined
 * strings in m_results once the main looper is idled, while Amazon results are collected by the
 * amazon helper, which waits on a latch because its callback may run on another thread.
 */
package com.valdelix.hlcompliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.amazon.appstore.UserAgeDataProvider;
import com.calvotor.gamelib.ActivityGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AgeChecksTest
{
  /**
   * Each Play callback appends one "error,status,change,age" string here.
   */
  private final List<String> m_results = new ArrayList<>();

  @Before
  public void start()
  {
    Robolectric.buildActivity(ActivityGame.class).setup();
  }

  private final GooglePlayAgeSignalsResult m_play = (error, status, change, age) ->
      m_results.add(error + "," + status + "," + change + "," + age);

  @Test
  public void playAgeSignalsAnswerThroughTheCallback()
  {
    assertTrue(GooglePlayAgeSignals.Unity_FakeRequestAge(0, 1, 2, 15, m_play));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(GooglePlayAgeSignals.Unity_FakeRequestAge(0, 2, 0, 15, m_play));
    shadowOf(Looper.getMainLooper()).idle();
    // With status 2 the expected age is 0 even though 15 was passed in, while with status 1 the
    // age comes through unchanged.
    assertEquals(List.of("0,1,2,15", "0,2,0,0"), m_results);
  }

  @Test
  public void withoutThePlayStoreTheRequestFailsAndASecondOneIsRefusedMeanwhile()
  {
    // A real request is accepted, and while it is pending a fake one is refused with false.
    assertTrue(GooglePlayAgeSignals.Unity_RequestAge(m_play));
    assertFalse(GooglePlayAgeSignals.Unity_FakeRequestAge(0, 1, 0, 15, m_play));
    shadowOf(Looper.getMainLooper()).idle();
    // The pending request ends with error -2 and zeros in the other fields; the refused fake
    // request never calls back.
    assertEquals(List.of("-2,0,0,0"), m_results);
  }

  private List<String> amazon() throws Exception
  {
    List<String> values = new ArrayList<>();
    // A one-element array lets the lambda record its calling thread, since locals it captures must
    // be effectively final.
    Thread[] caller = new Thread[1];
    CountDownLatch done = new CountDownLatch(1);
    assertTrue(AmazonAgeVerification.Unity_RequestAge((status, user, age, id, date) -> {
      values.addAll(Arrays.asList(status, user, age, id, date));
      caller[0] = Thread.currentThread();
      done.countDown();
    }));
    // Waits up to 15 seconds for the callback, then joins the thread it ran on so that thread has
    // finished before the caller goes on.
    assertTrue(done.await(15, TimeUnit.SECONDS));
    caller[0].join(5000);
    return values;
  }

  @Test
  public void amazonAgeComesFromTheAppstoreProvider() throws Exception
  {
    // Before any provider is registered the request reports INTERNAL_ERROR, empty strings and age
    // "0".
    assertEquals(List.of("INTERNAL_ERROR", "", "0", "", ""), amazon());
    // Registers the Appstore provider under the authority the bridge queries; the second result's
    // values come from that provider.
    Robolectric.setupContentProvider(UserAgeDataProvider.class, "amzn_appstore");
    assertEquals(List.of("SUCCESS", "VERIFIED", "18", "appstore-user-1", "2026-01-15T10:00:00Z"), amazon());
  }

  /** Answers a transient error once, then the user's data. */
  public static class FlakyProvider extends UserAgeDataProvider
  {
    /**
     * Counts queries so only the first one gets the transient-error row.
     */
    private int m_queries;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
    {
      // Post-increment means the first call sees 0 and builds the error row, and every later call
      // goes to the real provider.
      if (m_queries++ > 0) return super.query(uri, projection, selection, args, order);
      MatrixCursor cursor = new MatrixCursor(new String[] {"responseStatus", "userStatus", "ageLower", "userId",
          "mostRecentApprovalDate"});
      cursor.addRow(new Object[] {"INTERNAL_TRANSIENT_ERROR", "", null, "", ""});
      return cursor;
    }
  }

  @Test
  public void aTransientErrorAsksTheStoreAgain() throws Exception
  {
    Robolectric.setupContentProvider(FlakyProvider.class, "amzn_appstore");
    // SUCCESS can only come from a second query, so this shows the bridge asked again after the
    // transient error.
    assertEquals("SUCCESS", amazon().get(0));
  }
}
