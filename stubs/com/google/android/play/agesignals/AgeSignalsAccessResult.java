// Stand-in for Google Play's Age Signals access result (the Play Store's age service, not served).
package com.google.android.play.agesignals;

public class AgeSignalsAccessResult
{
  private final Integer m_status;

  private AgeSignalsAccessResult(Integer status) { m_status = status; }

  public Integer ageSignalsStatus() { return m_status; }

  public static Builder builder() { return new Builder(); }

  public static class Builder
  {
    private Integer m_status;

    public Builder setAgeSignalsStatus(int status) { m_status = status; return this; }

    public AgeSignalsAccessResult build() { return new AgeSignalsAccessResult(m_status); }
  }
}
