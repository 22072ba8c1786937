// Stand-in for ironSource's Audience Network adapter (the outer class of the adapter pieces here; an
// ad service, not served): ironSource calls init, load and show; the pieces run them on the main
// thread against Audience Network, and its events go back to ironSource's smash listeners.
package com.ironsource.adapters.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FacebookAdapter {
    static final int BN_FAILED_TO_RELOAD_ERROR_CODE = 610;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String providerName;
    private final Map<String, Object> interstitialAds = new HashMap<>(), interstitialListeners = new HashMap<>(),
            rewardedVideoAds = new HashMap<>(), rewardedVideoAdListeners = new HashMap<>(), bannerViews = new HashMap<>();
    private final Map<String, InterstitialSmashListener> interstitialSmashListeners = new HashMap<>();
    private final Map<String, RewardedVideoSmashListener> rewardedVideoSmashListeners = new HashMap<>();
    private final Map<String, BannerSmashListener> bannerListeners = new HashMap<>();
    private Context context;
    private String userId;
    private boolean initialized, initStarted;

    public FacebookAdapter(String providerName) { this.providerName = providerName; }

    Map<String, Object> getInterstitialAds() { return interstitialAds; }
    Map<String, Object> getInterstitialListeners() { return interstitialListeners; }
    Map<String, InterstitialSmashListener> getInterstitialSmashListeners() { return interstitialSmashListeners; }
    Map<String, Object> getRewardedVideoAds() { return rewardedVideoAds; }
    Map<String, Object> getRewardedVideoAdListeners() { return rewardedVideoAdListeners; }
    Map<String, RewardedVideoSmashListener> getRewardedVideoSmashListeners() { return rewardedVideoSmashListeners; }
    Map<String, Object> getBannerViews() { return bannerViews; }
    Map<String, BannerSmashListener> getBannerListeners() { return bannerListeners; }
    Context getContext() { return context; }
    String getProviderName() { return providerName; }
    String getRewardUserId() { return userId; }
    String getRewardUserName() { return userId; }
    void setInitialized(boolean value) { initialized = value; }

    void logMessage(IronSourceLogger.IronSourceTag tag, String message, int level) {
        IronSourceLoggerManager.getLogger().log(tag, message, level);
    }

    AdListener createBannerAdListener(FrameLayout.LayoutParams layoutParams) { return new BannerAdListener(this, layoutParams); }

    FrameLayout.LayoutParams createLayoutParams(ISBannerSize size, Activity activity) {
        int height = "RECTANGLE".equals(size.getDescription()) ? 250 : 50;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics());
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px, Gravity.CENTER);
    }

    void loadRewardedVideo(String placementId) { main.post(new RewardedVideoLoadTask(this, placementId)); }

    private void initSdk(Activity activity, String userId, String placementId) {
        context = activity.getApplicationContext();
        this.userId = userId;
        if (initStarted) {
            if (initialized) main.post(() -> {
                for (InterstitialSmashListener l : interstitialSmashListeners.values()) l.onInterstitialInitSuccess();
                for (BannerSmashListener l : bannerListeners.values()) l.onBannerInitSuccess();
                for (String pid : rewardedVideoSmashListeners.keySet()) loadRewardedVideo(pid);
            });
            return;
        }
        initStarted = true;
        AudienceNetworkAds.buildInitSettings(context).withInitListener(new SdkInitListener(this))
                .withMediationService("IRONSOURCE").withPlacementIds(new ArrayList<>(Collections.singletonList(placementId))).initialize();
    }

    public void initInterstitial(Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        String placementId = config.optString("placementId");
        interstitialSmashListeners.put(placementId, listener);
        interstitialListeners.put(placementId, new InterstitialAdListener() {
            public void onError(Ad ad, AdError error) { listener.onInterstitialAdLoadFailed(new IronSourceError(error.getErrorCode(), error.getErrorMessage())); }
            public void onAdLoaded(Ad ad) { listener.onInterstitialAdReady(); }
            public void onAdClicked(Ad ad) { listener.onInterstitialAdClicked(); }
            public void onLoggingImpression(Ad ad) { listener.onInterstitialAdShowSucceeded(); }
            public void onInterstitialDisplayed(Ad ad) { listener.onInterstitialAdOpened(); }
            public void onInterstitialDismissed(Ad ad) { listener.onInterstitialAdClosed(); }
        });
        initSdk(activity, userId, placementId);
    }

    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) { main.post(new InterstitialLoadTask(this, config, listener)); }

    public void showInterstitial(JSONObject config, InterstitialSmashListener listener) {
        main.post(new InterstitialShowTask(this, config.optString("placementId"), listener));
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config, RewardedVideoSmashListener listener) {
        String placementId = config.optString("placementId");
        rewardedVideoSmashListeners.put(placementId, listener);
        rewardedVideoAdListeners.put(placementId, new RewardedVideoAdListener() {
            public void onError(Ad ad, AdError error) { listener.onRewardedVideoAvailabilityChanged(false); }
            public void onAdLoaded(Ad ad) { listener.onRewardedVideoAvailabilityChanged(true); }
            public void onAdClicked(Ad ad) { listener.onRewardedVideoAdClicked(); }
            public void onLoggingImpression(Ad ad) { listener.onRewardedVideoAdOpened(); }
            public void onRewardedVideoCompleted() { listener.onRewardedVideoAdRewarded(); }
            public void onRewardedVideoClosed() { listener.onRewardedVideoAdClosed(); }
        });
        initSdk(activity, userId, placementId);
    }

    public void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener) {
        main.post(new RewardedVideoShowTask(this, config.optString("placementId"), listener));
    }

    public void initBanners(Activity activity, String appKey, String userId, JSONObject config, BannerSmashListener listener) {
        bannerListeners.put(config.optString("placementId"), listener);
        initSdk(activity, userId, config.optString("placementId"));
    }

    public void loadBanner(IronSourceBannerLayout banner, JSONObject config, BannerSmashListener listener) {
        String placementId = config.optString("placementId");
        bannerListeners.put(placementId, listener);
        AdSize size = "RECTANGLE".equals(banner.getSize().getDescription()) ? AdSize.RECTANGLE_HEIGHT_250 : AdSize.BANNER_HEIGHT_50;
        main.post(new BannerLoadTask(this, banner, placementId, size, listener));
    }

    public void reloadBanner(JSONObject config) { main.post(new BannerReloadTask(this, config)); }

    public void destroyBanner(JSONObject config) { main.post(new BannerDestroyTask(this, config)); }
}
