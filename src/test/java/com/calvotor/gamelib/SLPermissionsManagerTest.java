/*
 * Checks the runtime permission bridge on a Robolectric game activity. Requests go through
 * SLPermissionsManager, and the system's answer is fed back through the shadow activity. Each test
 * reads what reached Unity from UnityPlayer.s_messages, as "object.method argument" strings. A
 * number outside the permission table is answered with an error message, and
 * OpenPermissionSettings starts the app-details settings screen.
 */
package com.calvotor.gamelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class SLPermissionsManagerTest
{
  private ActivityGame m_game;

  @Before
  public void start()
  {
    m_game = Robolectric.buildActivity(ActivityGame.class).setup().get();
    // Clears the messages the activity's own setup sent, so each test sees only what its calls
    // produce.
    UnityPlayer.s_messages.clear();
  }

  private static List<String> messages()
  {
    // Idles the main looper first, so callbacks the manager posted are delivered before the list
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    List<String> out = new ArrayList<>();
    for (String[] message : UnityPlayer.s_messages)
      out.add(message[0] + "." + message[1] + " " + message[2]);
    return out;
  }

  @Test
  public void theAnswersReachUnity()
  {
    // Camera is granted up front, so the single request for number 1 is answered at once with
    // result 0, with no dialog.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    SLPermissionsManager.RequestPermission(m_game, 1, true);
    SLPermissionsManager.RequestPermissions(m_game, new int[] {1, 5}, true);
    // Drains the looper so the request activity has started before it is fetched; the returned
    // list is not needed here.
    messages();
    Intent request = shadowOf(m_game).getNextStartedActivityForResult().intent;
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
    // Plays back the system dialog's answer, camera granted (0) and audio denied (-1), which the
    // manager reports as "1:0,5:-1,".
    shadowOf(m_game).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, -1}));

    assertEquals(List.of(
        "SLAndroidPermissionsManager.PermissionRequestCallbackFromNative 1:0,",
        "SLAndroidPermissionsManager.DialogAppSettingsRequestCallbackFromNative 5",
        "SLAndroidPermissionsManager.PermissionRequestCallbackFromNative 1:0,5:-1,"), messages());
  }

  @Test
  public void aPermissionNumberNotInTheTableIsAnsweredWithAnError()
  {
    SLPermissionsManager.RequestPermission(m_game, 99, true);
    assertEquals(List.of("SLAndroidPermissionsManager.PermissionRequestCallbackFromNative Error creating a result"), messages());
  }

  @Test
  public void settingsOpenInTheSettingsApp() throws Exception
  {
    // Uses SLGlobalTest's helper to prepare how the app-details settings action resolves for
    // package URIs, before the call starts it.
    SLGlobalTest.onlyOtherApp(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null, "package");
    SLPermissionsManager.OpenPermissionSettings();
    Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // The data URI is the package scheme followed by the application's own package name.
    assertEquals("package:com.calvotor.sonicdash", settings.getDataString());
  }
}
