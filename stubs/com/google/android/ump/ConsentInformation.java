// Stand-in for Google's User Messaging Platform consent state (a consent service, not served): the
// status lives in the app's preferences; an update needs a network and decides from the debug
// geography, else from the device's country, whether consent is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation
{
  public static final class ConsentStatus
  {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;
  }

  public interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }

  public interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(FormError error); }

  private static final String STATUS = "consent_status";
  private static final List<String> CONSENT_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
      "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
      "SI", "ES", "SE", "IS", "LI", "NO", "GB");

  private final Context m_context;

  ConsentInformation(Context context) { m_context = context.getApplicationContext(); }

  SharedPreferences prefs() { return m_context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE); }

  void setStatus(int status) { prefs().edit().putInt(STATUS, status).commit(); }

  public int getConsentStatus() { return prefs().getInt(STATUS, ConsentStatus.UNKNOWN); }

  public boolean canRequestAds()
  {
    int status = getConsentStatus();
    return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
  }

  public void reset()
  {
    prefs().edit().clear().commit();
    SharedPreferences.Editor tcf = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
    for (String key : PreferenceManager.getDefaultSharedPreferences(m_context).getAll().keySet())
      if (key.startsWith("IABTCF_")) tcf.remove(key);
    tcf.commit();
  }

  public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
      OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure)
  {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    Handler main = new Handler(Looper.getMainLooper());
    if (network == null || !network.isConnected()) {
      main.post(() -> failure.onConsentInfoUpdateFailure(
          new FormError(FormError.ErrorCode.INTERNET_ERROR, "No network to reach the consent service.")));
      return;
    }
    // The debug geography applies whatever test device ids were added; the real UMP SDK honours it
    // only on registered test devices.
    int geography = params.debugSettings == null ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
        : params.debugSettings.geography;
    // Without one, the default locale's country decides; the real SDK asks Google's server, which
    // goes by the device's location, not its locale.
    boolean required = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
        ? CONSENT_COUNTRIES.contains(Locale.getDefault().getCountry())
        : geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
    if (!required) setStatus(ConsentStatus.NOT_REQUIRED);
    else if (getConsentStatus() != ConsentStatus.OBTAINED) setStatus(ConsentStatus.REQUIRED);
    main.post(success::onConsentInfoUpdateSuccess);
  }
}
