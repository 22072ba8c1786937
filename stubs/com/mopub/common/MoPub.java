// Stand-in for the MoPub SDK (an ad service, retired and not served): init reports back on the
// main thread and hands the AdMob adapter its mediated settings; consent then becomes available.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.util.Map;

public class MoPub
{
  private static boolean s_initialised;
  private static PersonalInfoManager s_personalInfoManager;
  public static boolean s_isResumed;

  public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener)
  {
    System.out.println("MoPub.initializeSdk(" + configuration.m_adUnitId + ", log " + configuration.m_logLevel + ")");
    new Handler(Looper.getMainLooper()).post(() -> {
      // Only the AdMob adapter's mediated map is read, into its npa bundle, and other maps are
      // ignored, whereas MoPub hands each adapter configuration its own map at init.
      final Map<String, String> adMob = configuration.m_mediatedNetworkConfigurations.get(GooglePlayServicesAdapterConfiguration.class.getName());
      if (adMob != null) {
        for (Map.Entry<String, String> entry : adMob.entrySet()) GooglePlayServicesAdapterConfiguration.getNpaBundle().putString(entry.getKey(), entry.getValue());
      }
      s_personalInfoManager = new PersonalInfoManager();
      s_initialised = true;
      if (listener != null) listener.onInitializationFinished();
    });
  }

  public static boolean isSdkInitialized() { return s_initialised; }

  /** Null until init has finished. */
  public static PersonalInfoManager getPersonalInformationManager() { return s_personalInfoManager; }

  public static void onCreate(Activity activity) { System.out.println("MoPub.onCreate"); }

  public static void onResume(Activity activity)
  {
    s_isResumed = true;
    System.out.println("MoPub.onResume");
  }

  public static void onPause(Activity activity)
  {
    s_isResumed = false;
    System.out.println("MoPub.onPause");
  }

  public static void onStop(Activity activity) { System.out.println("MoPub.onStop"); }
}
