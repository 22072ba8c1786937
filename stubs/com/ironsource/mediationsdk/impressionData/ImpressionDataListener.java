// Stand-in for ironSource LevelPlay (an ad service, not served): impression-level revenue callback.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener
{
  void onImpressionSuccess(ImpressionData impressionData);
}
