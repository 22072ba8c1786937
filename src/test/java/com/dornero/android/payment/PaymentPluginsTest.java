package com.dornero.android.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dornero.android.payment.redeem.RedeemPlugin;
import com.dornero.android.payment.tencent.TencentPlugin;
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

/** J42: the store framework hands a payment to a plug-in and its handler gets the answer. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPluginsTest
{
  @Test
  public void tencentSignsInThenFailsWithoutTheStoreServerAndRedeemSubmitsATypedCode()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> results = new ArrayList<>();
    HashMap<String, Object> order = new HashMap<>();
    order.put("context", activity);
    order.put("order.id", "1001");
    order.put("id", "rings_100");
    order.put("price", 6.0f);

    TencentPlugin tencent = new TencentPlugin();
    tencent.initialize(activity);
    tencent.onCreate(activity, null);
    tencent.pay(order, result -> results.add(result.toString()));
    ShadowLooper.idleMainLooper();
    assertEquals("ERROR payment failed", results.get(0));

    RedeemPlugin redeem = new RedeemPlugin();
    redeem.initialize(activity);
    redeem.pay(order, result -> results.add(result.getStatus() == PluginResult.Status.ERROR ? "redeem refused" : "redeem " + result));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    findInput(dialog.getWindow().getDecorView()).setText("GIFT2024");
    assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("redeem refused", results.get(1));
  }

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
