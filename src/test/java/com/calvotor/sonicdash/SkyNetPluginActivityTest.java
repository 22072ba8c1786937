/*
 * Calls the launcher activity's Unity-facing methods in one fixed order and checks the exact
 * ordered list of messages Unity receives. An unpaid purchase fails, a registration with a short
 * phone number sends nothing while the full one succeeds on the named object, the info fetch
 * returns the registered values in a pipe-separated record, and the exit dialog's positive button
 * reports confirmation.
 */
package com.calvotor.sonicdash;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Unity's calls on the store's launcher activity come back as SkyNetSDKController messages. */
@RunWith(RobolectricTestRunner.class)
public class SkyNetPluginActivityTest
{
  @Test
  public void unityCallsGetTheirAnswers()
  {
    SkyNetPluginActivity activity = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
    UnityPlayer.s_messages.clear();
    activity.initSkyNetSDK("sonicdash", "channel01");
    activity.purchaseProduct("rings_100", "Shop");
    activity.registerActivityInfo("Li Lei", "1380000", "Promo");
    activity.registerActivityInfo("Li Lei", "13800000000", "Promo");
    // Runs the callbacks posted to the main looper before the next calls, so the messages arrive
    // in the asserted order.
    ShadowLooper.idleMainLooper();
    activity.getActivityInfo_2();
    activity.showExit();
    ShadowLooper.idleMainLooper();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    List<String> messages = new ArrayList<>();
    for (String[] message : UnityPlayer.s_messages)
      messages.add(String.join(" ", message));
    assertEquals(Arrays.asList("SkyNetSDKController onPurchaseFailed 1:not paid", "Promo onRegisterSucceeded ",
        "SkyNetSDKController getNoticeSuccessed 1||||||||||||Li Lei|||13800000000", "SkyNetSDKController onExitConfirmed "), messages);
  }
}
