// Stand-in for ironSource's ad quality SDK (an ad service, not served): init succeeds for any
// app key that is not empty and fails otherwise, reported on the main thread.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IronSourceAdQuality
{
  private static final IronSourceAdQuality s_instance = new IronSourceAdQuality();

  public static IronSourceAdQuality getInstance() { return s_instance; }

  public void initialize(Context context, String appKey, ISAdQualityConfig config)
  {
    System.out.println("IronSourceAdQuality.initialize(" + appKey + ", testMode " + config.m_testMode + ")");
    new Handler(Looper.getMainLooper()).post(() -> {
      if (config.m_listener == null) return;
      if (appKey == null || appKey.isEmpty()) config.m_listener.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "The app key is empty");
      else config.m_listener.adQualitySdkInitSuccess();
    });
  }
}
