// Stand-in for ironSource LevelPlay (an ad service, not served): the network and revenue of an ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo
{
  private final String m_adNetwork;
  private final Double m_revenue;
  private final String m_precision;

  public AdInfo(String adNetwork, Double revenue, String precision)
  {
    m_adNetwork = adNetwork;
    m_revenue = revenue;
    m_precision = precision;
  }

  public String getAdNetwork() { return m_adNetwork; }
  public Double getRevenue() { return m_revenue; }
  public String getPrecision() { return m_precision; }
}
