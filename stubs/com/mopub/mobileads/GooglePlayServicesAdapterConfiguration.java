// Stand-in for MoPub's AdMob adapter (an ad service, not served): the npa settings that AdMob
// requests carry, filled from the adapter's mediated configuration at MoPub init.
package com.mopub.mobileads;

import android.os.Bundle;

public class GooglePlayServicesAdapterConfiguration
{
  private static final Bundle s_npaBundle = new Bundle();

  public static Bundle getNpaBundle() { return s_npaBundle; }
}
