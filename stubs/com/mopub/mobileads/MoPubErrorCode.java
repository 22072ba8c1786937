// Stand-in for the MoPub SDK (an ad service, retired and not served): why a load or show failed.
package com.mopub.mobileads;

public enum MoPubErrorCode
{
  NO_FILL(1), NOT_INITIALIZED(2), AD_NOT_AVAILABLE(3);

  private final int m_code;

  MoPubErrorCode(int code) { m_code = code; }

  public int getIntCode() { return m_code; }
}
