/*
 * Checks that starting the game activity registers its modules in a fixed order, each bound to
 * that activity, and that lifecycle calls reach an ad provider in Android's order. The provider is
 * registered with the ad module by class name before the start and unregistered in a finally
 * block. It records into the static s_calls, which the test clears first. The module list is
 * private, so it is read by reflection from the activity's base class.
 */
package com.calvotor.gamelib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdelix.hladvertisement.HLAdvertisement;
import com.valdelix.hladvertisement.IAdProviderActivity;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.ActivityModuleBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The start registers the six modules and hands them the lifecycle in order. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGameTest
{
  /**
   * Static so that the provider, registered only by its class name, can write to it; cleared at
   * the start of the test because statics outlive a test.
   */
  static final List<String> s_calls = new ArrayList<>();

  /** An ad provider that the ad module hands each lifecycle call on to. */
  public static class Recorder implements IAdProviderActivity
  {
    public void onCreate(Bundle savedInstanceState) { s_calls.add("create"); }
    public void onStart() { s_calls.add("start"); }
    public void onRestart() { s_calls.add("restart"); }
    public void onResume() { s_calls.add("resume"); }
    public void onPause() { s_calls.add("pause"); }
    public void onStop() { s_calls.add("stop"); }
    public void onDestroy() { s_calls.add("destroy"); }
    public void onBackPressed() { s_calls.add("back"); }
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
      s_calls.add("result " + requestCode + " " + resultCode);
      // Reports the result as handled.
      return true;
    }
  }

  @SuppressWarnings("unchecked")
  @Test
  public void startCreatesTheSixModulesAndHandsOnTheLifecycle() throws Exception
  {
    s_calls.clear();
    // Registration happens before the activity is built, so the provider already receives
    // onCreate.
    HLAdvertisement.RegisterAdProviderActivity(Recorder.class.getName());
    try {
      ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class).setup();
      ActivityGame game = controller.get();

      // The module list is a private field of the base class, read by reflection.
      Field field = ActivityCore.class.getDeclaredField("m_activityModules");
      field.setAccessible(true);
      List<String> names = new ArrayList<>();
      for (ActivityModuleBase module : (List<ActivityModuleBase>) field.get(game)) {
        names.add(module.getClass().getSimpleName());
        // Each module must hold the very activity that was started, not a copy.
        assertSame(game, module.GetActivity());
      }
      assertEquals(Arrays.asList("HLUnityCore", "HLCrashReport", "HLNotifications", "HLAdvertisement", "HLWebView", "HLCompliance"), names);
      assertEquals(BuildInfo.Build.Development, BuildInfo.GetBuildType());
      assertSame(game, ActivityGame.GetActivity());

      controller.windowFocusChanged(true);
      // Gaining window focus must set the flag that hides the navigation bar.
      assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

      // The result is delivered while the activity is resumed, so it appears in the list straight
      // after "resume".
      shadowOf(game).callOnActivityResult(4321, 7, null);
      controller.pause().stop().restart().resume().pause().stop().destroy();
      // After "restart" comes "start" again, as Android runs onStart after onRestart; no back
      // press is made, so "back" never appears.
      assertEquals(Arrays.asList("create", "start", "resume", "result 4321 7", "pause", "stop", "restart", "start",
          "resume", "pause", "stop", "destroy"), s_calls);
    } finally {
      // Removed even when an assertion fails, so the static registration does not reach other
      // tests.
      HLAdvertisement.UnregisterAdProviderActivity(Recorder.class.getName());
    }
  }
}
