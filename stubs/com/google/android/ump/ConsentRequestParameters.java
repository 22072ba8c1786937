// Stand-in for Google's User Messaging Platform request parameters (a consent service, not served).
package com.google.android.ump;

public class ConsentRequestParameters
{
  final ConsentDebugSettings debugSettings;

  private ConsentRequestParameters(Builder builder)
  {
    debugSettings = builder.debugSettings;
  }

  public static class Builder
  {
    private ConsentDebugSettings debugSettings;

    public Builder setConsentDebugSettings(ConsentDebugSettings settings) { debugSettings = settings; return this; }

    public Builder setTagForUnderAgeOfConsent(boolean value) { return this; }

    public ConsentRequestParameters build() { return new ConsentRequestParameters(this); }
  }
}
