// Stand-in for ironSource LevelPlay (an ad service, not served): the integration check, which
// here only reports that the stand-in is in use.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper
{
  public static void validateIntegration(Activity activity)
  {
    System.out.println("IronSource: integration of the stand-in SDK in " + activity);
  }
}
