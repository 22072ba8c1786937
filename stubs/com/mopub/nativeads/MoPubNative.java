// Stand-in for the MoPub SDK (an ad service, retired and not served): each request answers on the
// main thread with one static native ad for an ad unit id that is not empty (its links point at
// this machine), or a failure; nothing is fetched. A renderer must be registered first.
package com.mopub.nativeads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative
{
  public interface MoPubNativeNetworkListener
  {
    void onNativeLoad(NativeAd nativeAd);
    void onNativeFail(NativeErrorCode errorCode);
  }

  private final String m_adUnitId;
  private final MoPubNativeNetworkListener m_listener;
  private MoPubStaticNativeAdRenderer m_renderer;
  private int m_requests;

  public MoPubNative(Activity activity, String adUnitId, MoPubNativeNetworkListener listener)
  {
    m_adUnitId = adUnitId;
    m_listener = listener;
  }

  public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) { m_renderer = renderer; }

  public void makeRequest()
  {
    final int request = ++m_requests;
    System.out.println("MoPubNative.makeRequest(" + m_adUnitId + ")");
    new Handler(Looper.getMainLooper()).post(() -> {
      if (m_adUnitId == null || m_adUnitId.isEmpty() || m_renderer == null) {
        m_listener.onNativeFail(m_renderer == null ? NativeErrorCode.INVALID_REQUEST_URL : NativeErrorCode.NETWORK_NO_FILL);
        return;
      }
      final StaticNativeAd ad = new StaticNativeAd();
      final String base = "http://127.0.0.1/native/" + m_adUnitId + "/" + request;
      ad.setTitle("Ad " + request);
      ad.setText("Native ad " + request + " of " + m_adUnitId);
      ad.setCallToAction("Open");
      ad.setIconImageUrl(base + "/icon.png");
      ad.setMainImageUrl(base + "/main.png");
      ad.setClickDestinationUrl(base + "/click");
      ad.setPrivacyInformationIconImageUrl(base + "/privacy.png");
      ad.setPrivacyInformationIconClickThroughUrl(base + "/privacy");
      m_listener.onNativeLoad(new NativeAd(ad));
    });
  }
}
