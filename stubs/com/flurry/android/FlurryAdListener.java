// Stand-in for Flurry ads (an ad service, retired and not served): ad space callbacks.
package com.flurry.android;

public interface FlurryAdListener
{
  boolean shouldDisplayAd(String adSpaceName, FlurryAdType type);
  void spaceDidReceiveAd(String adSpaceName);
  void spaceDidFailToReceiveAd(String adSpaceName);
  void onAdOpened(String adSpaceName);
  void onAdClosed(String adSpaceName);
  void onAdClicked(String adSpaceName);
  void onApplicationExit(String adSpaceName);
  void onVideoCompleted(String adSpaceName);
  void onRenderFailed(String adSpaceName);
}
