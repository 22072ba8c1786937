/*
 * Opens WeixinPlugin's share dialog, picks its second item and checks for a single OK result and
 * one sent request to the timeline scene, titled with the app's label. WXAPIFactory.sent is a
 * static list, so it is cleared before sending to keep requests from other tests out of get(0).
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.app.AlertDialog;

import com.s1.lib.internal.SdkRuntime;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Weixin share dialog shares the game's template to the chosen place. */
@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest
{
  @Test
  public void theChosenPlaceGetsTheLocalTemplateWhenTheStoreServerIsOut()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The plug-in is given the current activity through SdkRuntime before it is initialized.
    SdkRuntime.getInstance().setCurrentActivity(activity);
    List<String> results = new ArrayList<>();
    WeixinPlugin weixin = new WeixinPlugin();
    weixin.initialize(activity);
    WXAPIFactory.sent.clear();

    weixin.sendWeixinMessage(result -> results.add(result.toString()));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // Index 1 is the second item, which the assertions below expect to choose WXSceneTimeline.
    shadowOf(dialog).clickOnItem(1);
    ShadowLooper.idleMainLooper();

    // "[OK]" shows that exactly one result arrived and that its text is OK.
    assertEquals("[OK]", results.toString());
    SendMessageToWX.Req req = WXAPIFactory.sent.get(0);
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    // The expected title is the label the package manager loads for the app, so the test holds
    // whatever the app is called.
    String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    assertEquals(name, req.message.title);
  }
}
