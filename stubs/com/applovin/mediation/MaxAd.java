// Stand-in for AppLovin MAX (an ad service, not served): a loaded ad.
package com.applovin.mediation;

public class MaxAd
{
  private final String m_adUnitId;

  public MaxAd(String adUnitId) { m_adUnitId = adUnitId; }

  public String getAdUnitId() { return m_adUnitId; }
}
