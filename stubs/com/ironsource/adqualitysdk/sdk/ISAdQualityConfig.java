// Stand-in for ironSource's ad quality SDK (an ad service, not served): its settings.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig
{
  final boolean m_testMode;
  final ISAdQualityInitListener m_listener;

  private ISAdQualityConfig(boolean testMode, ISAdQualityInitListener listener)
  {
    m_testMode = testMode;
    m_listener = listener;
  }

  public static class Builder
  {
    private boolean m_testMode;
    private ISAdQualityInitListener m_listener;

    public Builder setTestMode(boolean testMode) { m_testMode = testMode; return this; }
    public Builder setAdQualityInitListener(ISAdQualityInitListener listener) { m_listener = listener; return this; }
    public ISAdQualityConfig build() { return new ISAdQualityConfig(m_testMode, m_listener); }
  }
}
