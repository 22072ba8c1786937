// Stand-in for Google Play's Age Signals request (the Play Store's age service, not served).
package com.google.android.play.agesignals;

public class AgeSignalsRequest
{
  public static Builder builder() { return new Builder(); }

  public static class Builder
  {
    public AgeSignalsRequest build() { return new AgeSignalsRequest(); }
  }
}
