// Stand-in for the AppLovin SDK (an ad service, not served): its settings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings
{
  public AppLovinSdkSettings(Context context) { }
}
