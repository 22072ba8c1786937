// Stand-in for the MoPub SDK (an ad service, retired and not served): renders static native ads
// into the layout its view binder names.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer
{
  final ViewBinder m_viewBinder;

  public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) { m_viewBinder = viewBinder; }
}
