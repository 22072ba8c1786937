// Stand-in for ironSource's ad quality SDK (an ad service, not served): why init failed.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError
{
  ILLEGAL_APP_KEY
}
