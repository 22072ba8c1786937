/*
 * Exercises the Google consent bridge as Unity calls it: each test sets up an ActivityGame, clears
 * the Unity message queue and initialises the bridge with "CMP" as its listener. methods() runs
 * the main looper and lists the method names sent to "CMP" in order; it never clears the queue, so
 * each call sees the test's whole history. Tests answer the consent form through Robolectric's
 * latest AlertDialog, write the IABTCF preference strings directly, or remove the active network,
 * then read the outcome through the bridge's query methods.
 */
package com.valdelix.hlcompliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calvotor.gamelib.ActivityGame;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest
{
  /**
   * Kept for its default shared preferences and its connectivity service.
   */
  private ActivityGame m_activity;

  @Before
  public void start()
  {
    m_activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    UnityPlayer.s_messages.clear();
    ConsentManagementPlatformGoogle.Unity_CMPInitialise("CMP", true);
  }

  private List<String> methods()
  {
    // Idling delivers messages the bridge posted to the main thread before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    List<String> methods = new ArrayList<>();
    for (String[] message : UnityPlayer.s_messages)
      if (message[0].equals("CMP")) methods.add(message[1]);
    return methods;
  }

  @Test
  public void consentInTheEeaIsAskedAndItsAnswerRead()
  {
    ConsentManagementPlatformGoogle.Unity_CMPDebugSetLocation(1);
    ConsentManagementPlatformGoogle.Unity_CMPRequestConsent(false, false);
    // The request reports that consent was requested, but the flow stays incomplete until the form
    // is answered.
    assertEquals(List.of("Native_OnRequestedConsent"), methods());
    assertFalse(ConsentManagementPlatformGoogle.Unity_CMPIsConsentFlowComplete());

    // The consent form is the most recent AlertDialog, and clicking its positive button answers
    // it.
    AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(List.of("Native_OnRequestedConsent", "Native_OnRequestConsentSuccess"), methods());
    assertTrue(ConsentManagementPlatformGoogle.Unity_CMPIsConsentFlowComplete());
    assertTrue(ConsentManagementPlatformGoogle.Unity_CMPCanRequestPersonalisedAds(new int[] {1, 3, 4}, new int[] {2, 7}));
    assertTrue(ConsentManagementPlatformGoogle.Unity_CMPHasSpecificVendorConsent("2316"));
    // "231" is expected false even though it is a prefix of "2316".
    assertFalse(ConsentManagementPlatformGoogle.Unity_CMPHasSpecificVendorConsent("231"));
  }

  @Test
  public void purposeIdsStartAtOne()
  {
    ConsentManagementPlatformGoogle.Unity_CMPDebugSetLocation(1);
    ConsentManagementPlatformGoogle.Unity_CMPRequestConsent(false, false);
    methods();
    // Overwrites the stored strings after the request so the checks below read these values;
    // commit writes them before returning.
    PreferenceManager.getDefaultSharedPreferences(m_activity).edit()
        .putString("IABTCF_PurposeConsents", "101").putString("IABTCF_PurposeLegitimateInterests", "01").commit();
    // Purpose n is character n-1: "101" gives consent to purposes 1 and 3, and "01" gives
    // legitimate interest to purpose 2, so this is true.
    assertTrue(ConsentManagementPlatformGoogle.Unity_CMPCanRequestPersonalisedAds(new int[] {1, 3}, new int[] {2}));
    // Purpose 2 is '0' in the consent string.
    assertFalse(ConsentManagementPlatformGoogle.Unity_CMPCanRequestPersonalisedAds(new int[] {2}, new int[] {}));
    // Purpose 4 lies past the end of the three-character string and counts as no consent.
    assertFalse(ConsentManagementPlatformGoogle.Unity_CMPCanRequestPersonalisedAds(new int[] {4}, new int[] {}));
    // Purpose 1 has consent, but the first legitimate-interest character is '0', so requiring it
    // in the second array fails.
    assertFalse(ConsentManagementPlatformGoogle.Unity_CMPCanRequestPersonalisedAds(new int[] {1}, new int[] {1}));
  }

  @Test
  public void noNetworkGivesTheErrorCallback()
  {
    ConnectivityManager connectivity = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the request goes straight to the error callback and the flow stays
    // incomplete.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    ConsentManagementPlatformGoogle.Unity_CMPRequestConsent(false, false);
    assertEquals(List.of("Native_OnRequestedConsent", "Native_OnRequestConsentError"), methods());
    assertFalse(ConsentManagementPlatformGoogle.Unity_CMPIsConsentFlowComplete());
  }
}
