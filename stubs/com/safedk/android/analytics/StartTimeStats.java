// Stand-in for SafeDK (an ad-SDK monitor, not served): measures nothing.
package com.safedk.android.analytics;

public class StartTimeStats
{
  private static final StartTimeStats s_instance = new StartTimeStats();

  public static StartTimeStats getInstance() { return s_instance; }

  public void startMeasure(String sdkPackage, String call) { }

  public void stopMeasure(String call) { }
}
