// Stand-in for the MoPub SDK (an ad service, retired and not served): what a rewarded ad gives.
package com.mopub.common;

public class MoPubReward
{
  private final String m_label;
  private final int m_amount;
  private final boolean m_successful;

  public MoPubReward(String label, int amount, boolean successful)
  {
    m_label = label;
    m_amount = amount;
    m_successful = successful;
  }

  public String getLabel() { return m_label; }
  public int getAmount() { return m_amount; }
  public boolean isSuccessful() { return m_successful; }
}
