// Stand-in for the MoPub SDK (an ad service, retired and not served): a native ad's tracking.
package com.mopub.nativeads;

public abstract class BaseNativeAd
{
  private boolean m_impressed;
  private boolean m_destroyed;

  public void notifyAdImpressed()
  {
    if (m_destroyed || m_impressed) return;
    m_impressed = true;
    System.out.println("MoPub native impression");
  }

  public void notifyAdClicked()
  {
    if (!m_destroyed) System.out.println("MoPub native click");
  }

  public void destroy() { m_destroyed = true; }
}
