/*
 * Drives a payment through PaymentPlugin with TencentPlugin registered as the "tencent" method,
 * then a payment for an unknown product, then a RedeemPlugin code dialog. Every callback appends
 * its text to one list, so each index checked later depends on how many results came before it.
 * Robolectric only records the intent that pay starts, so the test builds SkynetPayActivity from
 * that intent itself. findInput walks the dialog's view tree to reach its text field.
 */
package com.dornero.android.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dornero.android.payment.frame.PaymentPlugin;
import com.dornero.android.payment.frame.bean.Item;
import com.dornero.android.payment.frame.bean.PayMethod;
import com.dornero.android.payment.frame.ui.SkynetPayActivity;
import com.dornero.android.payment.redeem.RedeemPlugin;
import com.dornero.android.payment.tencent.TencentPlugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment screen hands a payment to its plug-in and the payer's handler gets the end. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPluginsTest
{
  @Test
  public void thePayScreenHandsTheTencentFailureAndABadProductOnAndRedeemSubmitsATypedCode()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> results = new ArrayList<>();
    // The redeem payment gets this map; it carries only the activity under "context".
    HashMap<String, Object> order = new HashMap<>();
    order.put("context", activity);

    TencentPlugin tencent = new TencentPlugin();
    tencent.initialize(activity);
    PluginManager.getInstance(activity).addPlugin("tencent", tencent);
    PaymentPlugin payment = PaymentPlugin.getInstance();
    payment.addItem(new Item("rings_100", "1001", "Rings", "100 rings", 6.0f));
    // Registers the method as id 1 named "tencent", which matches the name the plug-in was added
    // under in the PluginManager.
    payment.addMethod(new PayMethod(1, "tencent", false, false, true));
    // The callback stores result.toString(), so results.get(0) must be this payment's outcome, as
    // nothing else has reported yet.
    payment.pay(activity, "rings_100", 1, result -> results.add(result.toString()));
    Intent screen = shadowOf(activity).getNextStartedActivity();
    // setup() runs the whole lifecycle, and idling the main looper afterwards runs the posted work
    // that reports the failure and finishes the screen.
    SkynetPayActivity pay = Robolectric.buildActivity(SkynetPayActivity.class, screen).setup().get();
    ShadowLooper.idleMainLooper();
    assertEquals("ERROR payment failed", results.get(0));
    assertTrue(pay.isFinishing());

    payment.pay(activity, "no_such_product", 1, result -> results.add(result.toString()));
    // Only create() is run here, and the assertions expect the unknown product to be reported and
    // the screen to be finishing by then.
    pay = Robolectric.buildActivity(SkynetPayActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
    assertEquals("ERROR invalid args", results.get(1));
    assertTrue(pay.isFinishing());

    RedeemPlugin redeem = new RedeemPlugin();
    redeem.initialize(activity);
    // An ERROR status becomes a fixed text, so the assertion does not depend on the result's
    // message.
    redeem.pay(order, result -> results.add(result.getStatus() == PluginResult.Status.ERROR ? "redeem refused" : "redeem " + result));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // The positive button stays disabled while the input is empty and is expected to enable once
    // text is typed.
    assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    findInput(dialog.getWindow().getDecorView()).setText("GIFT2024");
    assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // The refusal lands at index 2, after the two payment results above.
    assertEquals("redeem refused", results.get(2));
  }

  /**
   * Depth-first search that returns the first EditText in child order, or null if there is none;
   * for a view that is neither an EditText nor a ViewGroup, the loop condition fails at once and
   * null is returned.
   */
  private static EditText findInput(View view)
  {
    if (view instanceof EditText)
      return (EditText) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      EditText input = findInput(((ViewGroup) view).getChildAt(i));
      if (input != null)
        return input;
    }
    return null;
  }
}
