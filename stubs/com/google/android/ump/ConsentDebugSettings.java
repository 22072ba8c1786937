// Stand-in for Google's User Messaging Platform debug settings (a consent service, not served):
// carries the debug geography to the consent update.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings
{
  public static final class DebugGeography
  {
    public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
    public static final int DEBUG_GEOGRAPHY_EEA = 1;
  }

  final int geography;

  private ConsentDebugSettings(Builder builder)
  {
    geography = builder.geography;
  }

  public static class Builder
  {
    private int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private final List<String> ids = new ArrayList<>();

    public Builder(Context context) {}

    public Builder addTestDeviceHashedId(String id) { ids.add(id); return this; }

    public Builder setDebugGeography(int debugGeography) { geography = debugGeography; return this; }

    public ConsentDebugSettings build() { return new ConsentDebugSettings(this); }
  }
}
