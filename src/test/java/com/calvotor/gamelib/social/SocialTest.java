/*
 * Tests sign-in, achievements, leaderboards and sharing as Unity calls them through
 * SLSocialInterface on a Robolectric game activity. Sign-in and cloud state live in static fields,
 * so freshProcess resets them by reflection before each test; CloudTest calls it for the same
 * reason. Results are read from the Community messages in UnityPlayer.s_messages. Activities the
 * game starts are answered through the shadow activity.
 */
package com.calvotor.gamelib.social;

import android.app.Activity;
import android.content.Intent;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.cloud.CloudInterface;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, achievements, leaderboard and share, through the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
  /**
   * The authentication message for a success: the flag, the player id and the player name, one per
   * line. A failure is sent as false alone.
   */
  static final String SIGNED_IN = "true\n" + Games.LOCAL_PLAYER_ID + "\n" + Games.LOCAL_PLAYER_NAME;

  ActivityGame m_game;

  static List<String> messages(String method)
  {
    List<String> texts = new ArrayList<>();
    for (String[] m : UnityPlayer.s_messages)
      if (m[0].equals("Community") && m[1].equals(method))
        texts.add(m[2]);
    return texts;
  }

  /** Sets the sign-in and cloud state kept in statics back to a new process's, as each test is one run of the game. */
  public static void freshProcess() throws Exception
  {
    // Each row holds a class, a static field name and the value that field has in a new process. A
    // renamed field makes getDeclaredField throw, which fails every test that calls this.
    Object[][] fields = {{GooglePlayInterface.class, "s_gpgHelper", null}, {GooglePlayInterface.class, "m_authResponse", null},
        {GooglePlayInterface.class, "m_unityTargetActive", false}, {GooglePlayInterface.class, "s_achievementValues", null},
        {CloudInterface.class, "unityReady", false}, {CloudInterface.class, "googlePlayStateChanged", false},
        {CloudInterface.class, "s_cloudConnected", false}};
    for (Object[] f : fields) {
      Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
      field.setAccessible(true);
      field.set(null, f[2]);
    }
    // Also drops the messages left by a previous test.
    UnityPlayer.s_messages.clear();
  }

  @Before
  public void start() throws Exception
  {
    freshProcess();
    m_game = Robolectric.buildActivity(ActivityGame.class).setup().get();
    // Runs what the activity posted during setup before Initialise is called.
    ShadowLooper.idleMainLooper();
    SLSocialInterface.Initialise();
  }

  @Test
  public void signInSignOutAndSignInAgain()
  {
    // Initialise is already signed in here, but the result reaches Unity only after
    // SetUnityTargetActive.
    assertTrue(SLSocialInterface.IsSignedIntoGooglePlay());
    SLSocialInterface.SetUnityTargetActive();
    assertEquals(Arrays.asList(SIGNED_IN), messages("OnGameCenterAuthenticateComplete"));
    assertEquals(Games.LOCAL_PLAYER_ID, SLSocialInterface.GetUserID());

    SLSocialInterface.GooglePlayLogout();
    assertFalse(SLSocialInterface.IsSignedIntoGooglePlay());
    // Authenticate answers on the main looper, so the looper is idled before the check.
    SLSocialInterface.Authenticate();
    ShadowLooper.idleMainLooper();
    assertTrue(SLSocialInterface.IsSignedIntoGooglePlay());
    // The sign-out itself sends false between the two successful sign-ins.
    assertEquals(Arrays.asList(SIGNED_IN, "false", SIGNED_IN), messages("OnGameCenterAuthenticateComplete"));
  }

  @Test
  public void achievementsLoadStepUpAndTheirScreenCanSignOut()
  {
    // ach_steps is defined as incremental with 10 steps, and ach_first as a plain one-off.
    Achievements.define("ach_steps", true, 10);
    Achievements.define("ach_first", false, 0);
    // The first set finds no loaded values, so it returns false and starts a load, which is
    // delivered when the looper is idled.
    assertFalse(SLSocialInterface.SetAchievementProgress("ach_steps", 5));   // loads first
    ShadowLooper.idleMainLooper();
    assertEquals(1, messages("OnAndroidAchievementsFetched").size());
    assertEquals(0, SLSocialInterface.GetAchievementProgress("ach_steps"));

    assertTrue(SLSocialInterface.SetAchievementProgress("ach_steps", 5));
    // Setting 4 after 5 still returns true, yet the value reloaded afterwards is 5, so the
    // progress stays at 5.
    assertTrue(SLSocialInterface.SetAchievementProgress("ach_steps", 4));
    assertTrue(SLSocialInterface.SetAchievementProgress("ach_first", 1));
    // An unknown achievement id is refused.
    assertFalse(SLSocialInterface.SetAchievementProgress("ach_unknown", 1));
    SLSocialInterface.LoadAchievements();
    ShadowLooper.idleMainLooper();
    assertEquals(5, SLSocialInterface.GetAchievementProgress("ach_steps"));

    SLSocialInterface.ViewAchievements();
    ShadowActivity.IntentForResult screen = shadowOf(m_game).getNextStartedActivityForResult();
    // 11002 is checked as the request code of the achievements screen.
    assertEquals(11002, screen.requestCode);
    // Answering with reconnect required signs the player out.
    shadowOf(m_game).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
    assertFalse(SLSocialInterface.IsSignedIntoGooglePlay());
  }

  @Test
  public void boardsSortScoresBeyondIntAndWriteAtMostTheCap()
  {
    // One Me entry scored above the int range, plus 130 global entries scored 0 to 129.
    Leaderboard board = new Leaderboard("big");
    board.addEntry(new LeaderboardEntry("me", "Me", 3000000000L, Leaderboard.EntryType.Me, Leaderboard.EntrySource.GooglePlay, ""));
    for (int i = 0; i < 130; i++)
      board.addEntry(new LeaderboardEntry("p" + i, "P", i, Leaderboard.EntryType.Global, Leaderboard.EntrySource.GooglePlay, ""));
    board.buildAndPublish();
    String[] lines = board.toString().split("\n", -1);
    // After the two header lines the Me entry comes first, because 3000000000 sorts above every
    // global score without overflowing.
    assertEquals("me", lines[2]);
    // The count is 2 header lines, plus 128 entries of 5 lines each, plus the empty string after
    // the final newline, giving 643. So 3 of the 131 entries are left out.
    assertEquals(2 + 128 * 5 + 1, lines.length);
  }

  @Test
  public void leaderboardRefreshAndShare()
  {
    SLSocialInterface.RefreshLeaderboard("board", 10);
    // The expected board text is the name and the entry count, then five lines for each entry,
    // ending after the last entry's empty field.
    String board = "board\n1\n" + Games.LOCAL_PLAYER_ID + "\n" + Games.LOCAL_PLAYER_NAME + "\n0\ngc\n\n";
    assertEquals(Arrays.asList(board), messages("OnRefreshSuccess"));
    // A second refresh sent before RefreshLeaderboardFinished produces nothing.
    SLSocialInterface.RefreshLeaderboard("board", 10);
    assertEquals(1, messages("OnRefreshSuccess").size());
    SLSocialInterface.RefreshLeaderboardFinished("board");
    SLSocialInterface.GooglePlayLogout();
    SLSocialInterface.RefreshLeaderboard("board", 10);
    // While signed out, the board has zero entries followed by a -1 line.
    assertEquals(Arrays.asList(board, "board\n0\n-1\n"), messages("OnRefreshSuccess"));
    SLSocialInterface.RefreshLeaderboardFinished("board");

    SLSocialInterface.SocialShareMessage("Subject", "Text");
    ShadowActivity.IntentForResult chooser = shadowOf(m_game).getNextStartedActivityForResult();
    // Sharing opens a chooser for a result, with request code 11004.
    assertEquals(11004, chooser.requestCode);
    Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
    // The send intent has no package set, so it is not tied to any one app.
    assertNull(send.getPackage());
    shadowOf(m_game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
    // A RESULT_OK from the chooser is reported as true.
    assertEquals(Arrays.asList("true"), messages("OnShareMessageComplete"));
  }
}
