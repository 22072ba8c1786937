// Stand-in for ironSource LevelPlay (an ad service, not served): each ad unit given to init loads
// one ad at a time and shows it at once, calling the listeners that the code set on the main
// thread, as the SDK does; a placement it does not have, or an ad that is not loaded, gives an
// error. Its placements are "Default" + the unit (DefaultRewardedVideo, DefaultInterstitial,
// DefaultBanner).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class IronSource
{
  public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

  public static final int ERROR_NOT_INITIALISED = 1;
  public static final int ERROR_NO_AD = 2;
  public static final int ERROR_UNKNOWN_PLACEMENT = 3;

  private static final String NETWORK = "ironSource";
  private static final Handler s_main = new Handler(Looper.getMainLooper());
  private static final EnumSet<AD_UNIT> s_initialised = EnumSet.noneOf(AD_UNIT.class);
  private static final List<ImpressionDataListener> s_impressionListeners = new ArrayList<>();

  public static LevelPlayRewardedVideoListener s_rewardedListener;
  private static LevelPlayInterstitialListener s_interstitialListener;
  public static boolean s_isResumed;
  private static Boolean s_consent;
  private static boolean s_rewardedAvailable;
  private static boolean s_interstitialReady;

  /**
   * Finishes on the next main-loop turn without checking the app key or contacting a server,
   * unlike the SDK, which fetches its configuration over the network before completing.
   */
  public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits)
  {
    System.out.println("IronSource.init(" + appKey + ", " + java.util.Arrays.toString(adUnits) + ")");
    s_main.post(() -> {
      for (AD_UNIT unit : adUnits) s_initialised.add(unit);
      if (listener != null) listener.onInitializationComplete();
      if (s_initialised.contains(AD_UNIT.REWARDED_VIDEO)) loadRewardedVideo();
    });
  }

  public static void setConsent(boolean consent)
  {
    s_consent = consent;
    System.out.println("IronSource.setConsent(" + consent + ")");
  }

  /**
   * This stub leaves the body empty, while the SDK turns on debug logging for its network
   * adapters.
   */
  public static void setAdaptersDebug(boolean enabled) { }

  public static void addImpressionDataListener(ImpressionDataListener listener) { s_impressionListeners.add(listener); }

  public static void onResume(Activity activity)
  {
    s_isResumed = true;
    System.out.println("IronSource.onResume");
  }

  public static void onPause(Activity activity)
  {
    s_isResumed = false;
    System.out.println("IronSource.onPause");
  }

  /**
   * Revenue is fixed here for each ad unit (0.01 rewarded, 0.005 interstitial, 0.001 banner), with
   * precision always "BID". The SDK instead reports the values of the ad it actually served.
   */
  private static AdInfo adInfo(double revenue) { return new AdInfo(NETWORK, revenue, "BID"); }

  private static boolean hasPlacement(AD_UNIT unit, String placement)
  {
    return placement == null || placement.equals(defaultPlacement(unit));
  }

  private static String defaultPlacement(AD_UNIT unit)
  {
    switch (unit) {
      case REWARDED_VIDEO: return "DefaultRewardedVideo";
      case INTERSTITIAL: return "DefaultInterstitial";
      default: return "DefaultBanner";
    }
  }

  private static void impression(AdInfo info)
  {
    for (ImpressionDataListener listener : new ArrayList<>(s_impressionListeners))
      listener.onImpressionSuccess(new ImpressionData(info.getAdNetwork(), info.getRevenue()));
  }

  // Rewarded video: loaded by the SDK itself after init and after each show.

  public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) { s_rewardedListener = listener; }

  private static void loadRewardedVideo()
  {
    s_main.post(() -> {
      s_rewardedAvailable = true;
      if (s_rewardedListener != null) s_rewardedListener.onAdAvailable(adInfo(0.01));
    });
  }

  public static boolean isRewardedVideoAvailable() { return s_rewardedAvailable; }

  /**
   * This stub always returns false, while the SDK reports whether the placement has reached its
   * capping or pacing limit.
   */
  public static boolean isRewardedVideoPlacementCapped(String placement) { return false; }

  public static void showRewardedVideo() { showRewardedVideo(null); }

  public static void showRewardedVideo(String placement)
  {
    s_main.post(() -> {
      final LevelPlayRewardedVideoListener listener = s_rewardedListener;
      final AdInfo info = adInfo(0.01);
      final IronSourceError error = !s_initialised.contains(AD_UNIT.REWARDED_VIDEO) ? new IronSourceError(ERROR_NOT_INITIALISED, "Rewarded video is not initialised")
          : !hasPlacement(AD_UNIT.REWARDED_VIDEO, placement) ? new IronSourceError(ERROR_UNKNOWN_PLACEMENT, "No placement " + placement)
          : !s_rewardedAvailable ? new IronSourceError(ERROR_NO_AD, "No ads to show") : null;
      if (error != null) {
        if (listener != null) listener.onAdShowFailed(error, info);
        return;
      }
      s_rewardedAvailable = false;
      if (listener != null) listener.onAdOpened(info);
      impression(info);
      if (listener != null) {
        listener.onAdRewarded(new Placement(placement == null ? defaultPlacement(AD_UNIT.REWARDED_VIDEO) : placement), info);
        listener.onAdClosed(info);
        listener.onAdUnavailable();
      }
      loadRewardedVideo();
    });
  }

  // Interstitial: loaded when asked.

  public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) { s_interstitialListener = listener; }

  public static void loadInterstitial()
  {
    s_main.post(() -> {
      final LevelPlayInterstitialListener listener = s_interstitialListener;
      if (!s_initialised.contains(AD_UNIT.INTERSTITIAL)) {
        if (listener != null) listener.onAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALISED, "Interstitial is not initialised"));
        return;
      }
      s_interstitialReady = true;
      if (listener != null) listener.onAdReady(adInfo(0.005));
    });
  }

  public static boolean isInterstitialReady() { return s_interstitialReady; }

  /**
   * This stub always returns false, unlike the SDK's capping and pacing check.
   */
  public static boolean isInterstitialPlacementCapped(String placement) { return false; }

  public static void showInterstitial() { showInterstitial(null); }

  public static void showInterstitial(String placement)
  {
    s_main.post(() -> {
      final LevelPlayInterstitialListener listener = s_interstitialListener;
      final AdInfo info = adInfo(0.005);
      final IronSourceError error = !hasPlacement(AD_UNIT.INTERSTITIAL, placement) ? new IronSourceError(ERROR_UNKNOWN_PLACEMENT, "No placement " + placement)
          : !s_interstitialReady ? new IronSourceError(ERROR_NO_AD, "No ads to show") : null;
      if (error != null) {
        if (listener != null) listener.onAdShowFailed(error, info);
        return;
      }
      s_interstitialReady = false;
      if (listener != null) {
        listener.onAdOpened(info);
        listener.onAdShowSucceeded(info);
      }
      impression(info);
      if (listener != null) listener.onAdClosed(info);
    });
  }

  // Banner: the layout gets a placeholder view in place of the network's ad.

  public static void loadBanner(IronSourceBannerLayout banner) { loadBanner(banner, null); }

  public static void loadBanner(IronSourceBannerLayout banner, String placement)
  {
    s_main.post(() -> {
      if (banner.m_destroyed) return;
      final LevelPlayBannerListener listener = banner.m_listener;
      if (!s_initialised.contains(AD_UNIT.BANNER) || !hasPlacement(AD_UNIT.BANNER, placement)) {
        if (listener != null) listener.onAdLoadFailed(!s_initialised.contains(AD_UNIT.BANNER)
            ? new IronSourceError(ERROR_NOT_INITIALISED, "Banner is not initialised")
            : new IronSourceError(ERROR_UNKNOWN_PLACEMENT, "No placement " + placement));
        return;
      }
      final TextView ad = new TextView(banner.getContext());
      ad.setText("Ad " + banner.m_size.getDescription());
      ad.setTextColor(Color.WHITE);
      ad.setBackgroundColor(Color.rgb(0, 90, 160));
      ad.setGravity(Gravity.CENTER);
      banner.removeAllViews();
      banner.addView(ad);
      final AdInfo info = adInfo(0.001);
      if (listener != null) listener.onAdLoaded(info);
      impression(info);
    });
  }

  public static void destroyBanner(IronSourceBannerLayout banner)
  {
    banner.m_destroyed = true;
    banner.removeAllViews();
  }
}
