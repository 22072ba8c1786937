// Stand-in for ironSource's AdMob adapter (the outer class of the AdMobAdapter$N pieces here; an ad
// service, not served): ironSource calls init, load and show; the pieces run them on the main
// thread against Google Mobile Ads through the accessors below. (No anonymous classes here: their
// names would be the pieces' names.)
package com.ironsource.adapters.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter {
    static final int IS_NOT_READY_ERROR_CODE = 1055;
    static final int RV_NOT_READY_ERROR_CODE = 1056;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String providerName;
    private final Map<String, RewardedAd> rewardedAds = new HashMap<>();
    private final Map<String, Boolean> rewardedAvailable = new HashMap<>(), interstitialAvailable = new HashMap<>();
    private final Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    private final Map<String, InterstitialSmashListener> interstitialListeners = new HashMap<>();
    private final Map<String, RewardedVideoSmashListener> rewardedListeners = new HashMap<>();
    private Activity activity;
    private boolean sdkStarted;

    public AdMobAdapter(String providerName) { this.providerName = providerName; }

    public String getProviderName() { return providerName; }

    public void initInterstitial(Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        this.activity = activity;
        main.post(new AdMobAdapter$5(this, config, config.optString("adUnitId"), listener));
    }

    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) { main.post(new AdMobAdapter$9(this, config, listener)); }

    public void showInterstitial(JSONObject config, InterstitialSmashListener listener) { main.post(new AdMobAdapter$10(this, config, listener)); }

    public void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config, RewardedVideoSmashListener listener) {
        this.activity = activity;
        rewardedListeners.put(config.optString("adUnitId"), listener);
        access$100(this, activity.getApplicationContext(), config.optString("appId"));
        main.post(new AdMobAdapter$3(this, config));
    }

    public void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener) { main.post(new AdMobAdapter$4(this, config, listener)); }

    public void initBanners(Activity activity, String appKey, String userId, JSONObject config, BannerSmashListener listener) {
        this.activity = activity;
        main.post(new AdMobAdapter$11(this, config, listener));
    }

    static Context access$000(AdMobAdapter a) { return a.activity.getApplicationContext(); }

    static void access$100(AdMobAdapter a, Context context, String appId) {
        if (a.sdkStarted) return;
        a.sdkStarted = true;
        MobileAds.initialize(context, new AdMobAdapter$1(a));
    }

    /** Loads the rewarded ad of an ad unit; its availability goes to the unit's listener. */
    static void access$300(AdMobAdapter a, String adUnitId) {
        RewardedAd ad = new RewardedAd(access$000(a), adUnitId);
        a.rewardedAds.put(adUnitId, ad);
        ad.loadAd(access$1400(a), new RewardedLoad(a, adUnitId));
    }

    static Map<String, RewardedAd> access$400(AdMobAdapter a) { return a.rewardedAds; }
    static Activity access$500(AdMobAdapter a) { return a.activity; }
    static Map<String, Boolean> access$600(AdMobAdapter a) { return a.rewardedAvailable; }
    static RewardedAdCallback access$700(AdMobAdapter a, String adUnitId) { return new RewardedShow(a.rewardedListeners.get(adUnitId)); }
    static Map<String, InterstitialAd> access$800(AdMobAdapter a) { return a.interstitialAds; }
    static AdListener access$900(AdMobAdapter a, JSONObject config, String adUnitId) { return new InterstitialEvents(a, adUnitId); }
    static Map<String, InterstitialSmashListener> access$1000(AdMobAdapter a) { return a.interstitialListeners; }
    static Map<String, Boolean> access$1200(AdMobAdapter a) { return a.interstitialAvailable; }
    static InterstitialAd access$1300(AdMobAdapter a, JSONObject config) { return a.interstitialAds.get(config.optString("adUnitId")); }
    static AdRequest access$1400(AdMobAdapter a) { return new AdRequest.Builder().build(); }

    private static class RewardedLoad extends RewardedAdLoadCallback {
        private final AdMobAdapter adapter;
        private final String adUnitId;

        RewardedLoad(AdMobAdapter adapter, String adUnitId) {
            this.adapter = adapter;
            this.adUnitId = adUnitId;
        }

        @Override public void onRewardedAdLoaded() { available(true); }
        @Override public void onRewardedAdFailedToLoad(int errorCode) { available(false); }

        private void available(boolean value) {
            adapter.rewardedAvailable.put(adUnitId, value);
            RewardedVideoSmashListener listener = adapter.rewardedListeners.get(adUnitId);
            if (listener != null) listener.onRewardedVideoAvailabilityChanged(value);
        }
    }

    private static class RewardedShow extends RewardedAdCallback {
        private final RewardedVideoSmashListener listener;

        RewardedShow(RewardedVideoSmashListener listener) { this.listener = listener; }

        @Override public void onRewardedAdOpened() { if (listener != null) listener.onRewardedVideoAdOpened(); }
        @Override public void onRewardedAdClosed() { if (listener != null) listener.onRewardedVideoAdClosed(); }
        @Override public void onUserEarnedReward(RewardItem reward) { if (listener != null) listener.onRewardedVideoAdRewarded(); }
    }

    private static class InterstitialEvents extends AdListener {
        private final AdMobAdapter adapter;
        private final String adUnitId;

        InterstitialEvents(AdMobAdapter adapter, String adUnitId) {
            this.adapter = adapter;
            this.adUnitId = adUnitId;
        }

        private InterstitialSmashListener listener() { return adapter.interstitialListeners.get(adUnitId); }

        @Override public void onAdLoaded() {
            adapter.interstitialAvailable.put(adUnitId, true);
            if (listener() != null) listener().onInterstitialAdReady();
        }
        @Override public void onAdFailedToLoad(int errorCode) {
            if (listener() != null) listener().onInterstitialAdLoadFailed(new com.ironsource.mediationsdk.logger.IronSourceError(errorCode, "load failed"));
        }
        @Override public void onAdOpened() { if (listener() != null) { listener().onInterstitialAdOpened(); listener().onInterstitialAdShowSucceeded(); } }
        @Override public void onAdClosed() { if (listener() != null) listener().onInterstitialAdClosed(); }
    }
}
