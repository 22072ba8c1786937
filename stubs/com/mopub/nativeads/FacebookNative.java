// Stand-in for MoPub's Audience Network native adapter (an ad service, not served): its ad type.
package com.mopub.nativeads;

public class FacebookNative
{
  public static class FacebookStaticNativeAd extends StaticNativeAd
  {
    private final String m_id;

    public FacebookStaticNativeAd(String id) { m_id = id; }

    public String getId() { return m_id; }
  }
}
