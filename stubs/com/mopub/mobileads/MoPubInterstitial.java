// Stand-in for the MoPub SDK (an ad service, retired and not served): a full-screen ad that loads
// on request and, when shown, is opened and closed at once.
package com.mopub.mobileads;

import android.app.Activity;

import java.util.Map;

public class MoPubInterstitial
{
  public interface InterstitialAdListener
  {
    void onInterstitialLoaded(MoPubInterstitial interstitial);
    void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
    void onInterstitialShown(MoPubInterstitial interstitial);
    void onInterstitialClicked(MoPubInterstitial interstitial);
    void onInterstitialDismissed(MoPubInterstitial interstitial);
  }

  private final String m_adUnitId;
  private InterstitialAdListener m_listener;
  private Map<String, Object> m_localExtras;
  private boolean m_ready;

  public MoPubInterstitial(Activity activity, String adUnitId) { m_adUnitId = adUnitId; }

  public void setInterstitialAdListener(InterstitialAdListener listener) { m_listener = listener; }

  public void setLocalExtras(Map<String, Object> localExtras) { m_localExtras = localExtras; }

  public void load()
  {
    System.out.println("MoPubInterstitial.load(" + m_adUnitId + ", extras " + m_localExtras + ")");
    MoPubAds.MAIN.post(() -> {
      final MoPubErrorCode error = MoPubAds.loadError(m_adUnitId);
      m_ready = error == null;
      if (m_listener == null) return;
      if (error != null) m_listener.onInterstitialFailed(this, error);
      else m_listener.onInterstitialLoaded(this);
    });
  }

  public boolean isReady() { return m_ready; }

  public boolean show()
  {
    if (!m_ready) return false;
    m_ready = false;
    MoPubAds.MAIN.post(() -> {
      if (m_listener == null) return;
      m_listener.onInterstitialShown(this);
      m_listener.onInterstitialDismissed(this);
    });
    return true;
  }

  public void destroy()
  {
    m_listener = null;
    m_ready = false;
  }
}
