// Stand-in for the MoPub SDK (an ad service, retired and not served): the rule its ad objects
// share. An ad unit loads once the SDK is initialised and the id is not empty.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

final class MoPubAds
{
  static final Handler MAIN = new Handler(Looper.getMainLooper());

  /** Null when the ad unit can load, else why not. */
  static MoPubErrorCode loadError(String adUnitId)
  {
    if (!MoPub.isSdkInitialized()) return MoPubErrorCode.NOT_INITIALIZED;
    if (adUnitId == null || adUnitId.isEmpty()) return MoPubErrorCode.NO_FILL;
    return null;
  }
}
