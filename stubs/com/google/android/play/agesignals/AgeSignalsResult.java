// Stand-in for Google Play's Age Signals result (the Play Store's age service, not served).
package com.google.android.play.agesignals;

public class AgeSignalsResult
{
  private final Integer m_source, m_change, m_lower, m_upper;

  private AgeSignalsResult(Builder b)
  {
    m_source = b.m_source;
    m_change = b.m_change;
    m_lower = b.m_lower;
    m_upper = b.m_upper;
  }

  public Integer ageLower() { return m_lower; }

  public Integer significantChangeStatus() { return m_change; }

  public static Builder builder() { return new Builder(); }

  public static class Builder
  {
    private Integer m_source, m_change, m_lower, m_upper;

    public Builder setAgeRangeSource(int source) { m_source = source; return this; }

    public Builder setSignificantChangeStatus(int status) { m_change = status; return this; }

    public Builder setAgeLower(int age) { m_lower = age; return this; }

    public Builder setAgeUpper(int age) { m_upper = age; return this; }

    public AgeSignalsResult build() { return new AgeSignalsResult(this); }
  }
}
