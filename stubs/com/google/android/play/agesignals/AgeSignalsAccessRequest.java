// Stand-in for Google Play's Age Signals access request (the Play Store's age service, not served).
package com.google.android.play.agesignals;

import android.app.Activity;

public class AgeSignalsAccessRequest
{
  public static Builder builder() { return new Builder(); }

  public static class Builder
  {
    public Builder setActivity(Activity activity) { return this; }

    public AgeSignalsAccessRequest build() { return new AgeSignalsAccessRequest(); }
  }
}
