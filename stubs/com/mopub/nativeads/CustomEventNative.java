// Stand-in for the MoPub SDK (an ad service, retired and not served): a native network adapter that MoPub creates by class name.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative
{
  public interface CustomEventNativeListener
  {
    void onNativeAdLoaded(BaseNativeAd ad);
    void onNativeAdFailed(NativeErrorCode errorCode);
  }

  protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener, Map<String, Object> localExtras,
      Map<String, String> serverExtras);
}
