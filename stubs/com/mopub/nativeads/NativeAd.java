// Stand-in for the MoPub SDK (an ad service, retired and not served): a loaded native ad.
package com.mopub.nativeads;

public class NativeAd
{
  private final BaseNativeAd m_baseNativeAd;

  public NativeAd(BaseNativeAd baseNativeAd) { m_baseNativeAd = baseNativeAd; }

  public BaseNativeAd getBaseNativeAd() { return m_baseNativeAd; }
}
