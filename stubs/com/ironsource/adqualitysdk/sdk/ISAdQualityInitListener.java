// Stand-in for ironSource's ad quality SDK (an ad service, not served): init result callbacks.
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener
{
  void adQualitySdkInitSuccess();
  void adQualitySdkInitFailed(ISAdQualityInitError error, String message);
}
