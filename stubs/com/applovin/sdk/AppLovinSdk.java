// Stand-in for the AppLovin SDK (an ad service, not served): one SDK instance, which initialises
// on the main thread when its SDK key is not empty.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk
{
  public interface SdkInitializationListener
  {
    void onSdkInitialized(AppLovinSdkConfiguration configuration);
  }

  private static AppLovinSdk s_instance;
  private String m_sdkKey;
  private boolean m_initialised;

  public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context)
  {
    final AppLovinSdk sdk = getInstance(context);
    sdk.m_sdkKey = sdkKey;
    return sdk;
  }

  public static synchronized AppLovinSdk getInstance(Context context)
  {
    if (s_instance == null) s_instance = new AppLovinSdk();
    return s_instance;
  }

  public void initializeSdk(SdkInitializationListener listener)
  {
    System.out.println("AppLovinSdk.initializeSdk(" + m_sdkKey + ")");
    new Handler(Looper.getMainLooper()).post(() -> {
      if (m_sdkKey == null || m_sdkKey.isEmpty()) return;
      m_initialised = true;
      if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
    });
  }

  public boolean isInitialized() { return m_initialised; }
}
