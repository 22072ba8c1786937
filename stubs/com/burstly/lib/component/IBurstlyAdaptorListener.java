// Stand-in for the Burstly SDK (an ad service, retired and not served): what an adaptor reports.
package com.burstly.lib.component;

public interface IBurstlyAdaptorListener
{
  class FullscreenInfo
  {
    private final String m_networkName;
    private final boolean m_isInterstitial;

    public FullscreenInfo(String networkName, boolean isInterstitial)
    {
      m_networkName = networkName;
      m_isInterstitial = isInterstitial;
    }

    @Override
    public String toString() { return m_networkName + (m_isInterstitial ? " interstitial" : " banner"); }
  }

  void didLoad(String networkName, boolean isInterstitial);
  void failedToLoad(String networkName, boolean isInterstitial, String reason);
  void shownFullscreen(FullscreenInfo info);
  void dismissedFullscreen(FullscreenInfo info);
  void adWasClicked(String networkName, boolean isInterstitial);
}
