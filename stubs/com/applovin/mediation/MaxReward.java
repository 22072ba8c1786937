// Stand-in for AppLovin MAX (an ad service, not served): what a rewarded ad gives.
package com.applovin.mediation;

public class MaxReward
{
  private final String m_label;
  private final int m_amount;

  public MaxReward(String label, int amount)
  {
    m_label = label;
    m_amount = amount;
  }

  public String getLabel() { return m_label; }
  public int getAmount() { return m_amount; }
}
