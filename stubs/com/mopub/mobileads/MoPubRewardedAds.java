// Stand-in for the MoPub SDK (an ad service, retired and not served): rewarded ads by ad unit,
// with one listener for the process; a shown ad plays, rewards and closes at once.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedAds
{
  private static MoPubRewardedAdListener s_listener;
  private static final Set<String> s_loaded = new HashSet<>();

  public static void setRewardedAdListener(MoPubRewardedAdListener listener) { s_listener = listener; }

  public static void loadRewardedAd(String adUnitId)
  {
    System.out.println("MoPubRewardedAds.loadRewardedAd(" + adUnitId + ")");
    MoPubAds.MAIN.post(() -> {
      final MoPubErrorCode error = MoPubAds.loadError(adUnitId);
      if (error == null) s_loaded.add(adUnitId);
      if (s_listener == null) return;
      if (error != null) s_listener.onRewardedAdLoadFailure(adUnitId, error);
      else s_listener.onRewardedAdLoadSuccess(adUnitId);
    });
  }

  public static boolean hasRewardedAd(String adUnitId) { return s_loaded.contains(adUnitId); }

  public static void showRewardedAd(String adUnitId)
  {
    MoPubAds.MAIN.post(() -> {
      final boolean loaded = s_loaded.remove(adUnitId);
      if (s_listener == null) return;
      if (!loaded) {
        s_listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.AD_NOT_AVAILABLE);
        return;
      }
      s_listener.onRewardedAdStarted(adUnitId);
      s_listener.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward("reward", 1, true));
      s_listener.onRewardedAdClosed(adUnitId);
    });
  }
}
