// Stand-in for Google's User Messaging Platform consent form (a consent service, not served): a
// dialog whose two answers write the IAB TCF preferences that a consent platform leaves for the
// app, all purposes granted or none, and mark consent obtained.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

public class ConsentForm
{
  public interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError error); }

  /** The ad technology providers that this stand-in's publisher set up (Google's additional consent). */
  static final String PROVIDERS = "89.2316";
  private static final int PURPOSES = 11;

  static void show(Activity activity, ConsentInformation information, OnConsentFormDismissedListener listener)
  {
    new AlertDialog.Builder(activity)
        .setTitle("Consent")
        .setMessage("Personalised ads and measurement by our partners.")
        .setCancelable(false)
        .setPositiveButton("Consent", (dialog, which) -> answer(activity, information, listener, true))
        .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, information, listener, false))
        .show();
  }

  private static void answer(Activity activity, ConsentInformation information, OnConsentFormDismissedListener listener,
      boolean consent)
  {
    String purposes = (consent ? "1" : "0").repeat(PURPOSES);
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putInt("IABTCF_gdprApplies", 1)
        .putString("IABTCF_PurposeConsents", purposes)
        .putString("IABTCF_PurposeLegitimateInterests", purposes)
        .putString("IABTCF_AddtlConsent", "2~" + (consent ? PROVIDERS : "") + "~dv.")
        .commit();
    information.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
    listener.onConsentFormDismissed(null);
  }
}
