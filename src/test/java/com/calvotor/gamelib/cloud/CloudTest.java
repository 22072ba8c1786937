/*
 * Tests cloud save against the snapshots of the signed-in player, starting each test from the
 * static state a new process would have. A save fills the map with clearCloudData and addPair,
 * then calls save. Signing out and in again fetches the saved data back into the map. Snapshot
 * work finishes off the test thread, so settle polls the counts of started and completed events
 * among the PlugIns messages.
 */
package com.calvotor.gamelib.cloud;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.social.SLSocialInterface;
import com.calvotor.gamelib.social.SocialTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cloud save through the snapshots of the signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
  static int count(String method)
  {
    int n = 0;
    for (String[] m : UnityPlayer.s_messages)
      if (m[0].equals("PlugIns") && m[1].equals(method))
        n++;
    return n;
  }

  /** Runs the main looper until the snapshot tasks started so far have all completed. */
  static void settle() throws InterruptedException
  {
    // Gives up after 500 rounds of 10 ms, about five seconds, and returns without failing; the
    // asserts that follow then report the problem.
    for (int i = 0; i < 500; i++) {
      ShadowLooper.idleMainLooper();
      // Equal counts mean every snapshot task started so far has finished. The check runs after
      // idling, so callbacks posted to the main looper are counted.
      if (count("EventSnapShotTaskCompleted") == count("EventSnapShotTaskStarted"))
        return;
      Thread.sleep(10);
    }
  }

  static void save(String... pairs) throws InterruptedException
  {
    CloudInterface.clearCloudData();
    // Arguments alternate key and value; an odd count would read past the end of the array.
    for (int i = 0; i < pairs.length; i += 2)
      CloudInterface.addPair(pairs[i], pairs[i + 1]);
    CloudInterface.save();
    settle();
  }

  /** Signs out and in again, which fetches the cloud data into the map. */
  static void signInAgain() throws InterruptedException
  {
    SLSocialInterface.GooglePlayLogout();
    // The map is cleared first, so anything in it afterwards came from the cloud.
    CloudInterface.clearCloudData();
    SLSocialInterface.Authenticate();
    ShadowLooper.idleMainLooper();
    settle();
  }

  @Before
  public void start() throws Exception
  {
    // Resets the statics through SocialTest, so a sign-in from an earlier test does not carry
    // over.
    SocialTest.freshProcess();
    Robolectric.buildActivity(ActivityGame.class).setup();
    ShadowLooper.idleMainLooper();
    SLSocialInterface.Initialise();
    CloudInterface.UnityReadyForCloud();
    settle();
  }

  @Test
  public void aSaveIsReadBackAfterTheNextSignIn() throws InterruptedException
  {
    assertTrue(CloudInterface.isCloudConnected());
    save("rings", "120", "level", "3");
    signInAgain();
    assertEquals(2, CloudInterface.getHashmapSize());
    // Index 1 is level, so the map keeps the order in which the pairs were saved.
    assertEquals("level", CloudInterface.getHashmapKey(1));
    assertEquals("3", CloudInterface.getHashmapValue(1));
  }

  @Test
  public void anEmptyMapOrASignedOutSaveLeavesTheCloudAlone() throws InterruptedException
  {
    save("rings", "7");
    // Neither an empty save nor a save made while signed out may overwrite the earlier save; the
    // next sign-in brings back rings = 7 alone.
    save();
    SLSocialInterface.GooglePlayLogout();
    assertFalse(CloudInterface.isCloudConnected());
    save("rings", "8");
    signInAgain();
    assertEquals(1, CloudInterface.getHashmapSize());
    assertEquals("7", CloudInterface.getHashmapValue(0));
  }

  @Test
  public void aSignInWhileASaveRunsStillSyncs() throws InterruptedException
  {
    SLSocialInterface.GooglePlayLogout();
    int synced = count("EventCompletedGoogleSync");
    // The sign-in is answered on the main looper, after the save has taken the snapshot.
    SLSocialInterface.Authenticate();
    CloudInterface.addPair("rings", "9");
    CloudInterface.save();
    // Polls for up to about five seconds for the delayed sign-in to connect the cloud.
    for (int i = 0; i < 500 && !CloudInterface.isCloudConnected(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    assertTrue(CloudInterface.isCloudConnected());
    // Exactly one more sync completion shows the save was synced once after the sign-in.
    assertEquals(synced + 1, count("EventCompletedGoogleSync"));
  }
}
