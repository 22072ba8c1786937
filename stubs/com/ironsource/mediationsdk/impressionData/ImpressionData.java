// Stand-in for ironSource LevelPlay (an ad service, not served): what one shown ad earned.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData
{
  private final String m_adNetwork;
  private final Double m_revenue;

  public ImpressionData(String adNetwork, Double revenue)
  {
    m_adNetwork = adNetwork;
    m_revenue = revenue;
  }

  public String getAdNetwork() { return m_adNetwork; }
  public Double getRevenue() { return m_revenue; }
}
