/*
 * Passes the config's "appId" to the adapter and then reports banner init success to the listener.
 * run calls access$100 with the result of access$000 and that appId, then calls
 * onBannerInitSuccess in the same run without checking any result. The callback goes through a
 * wrapper that reaches the listener, timed by StartTimeStats, only while DexBridge reports
 * "com.supersonicads" enabled.
 */
package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapter$11 implements Runnable {
    final /* synthetic */ AdMobAdapter adapter;
    final /* synthetic */ JSONObject val$config;
    final /* synthetic */ BannerSmashListener val$listener;

    AdMobAdapter$11(AdMobAdapter adapter, JSONObject jSONObject, BannerSmashListener bannerSmashListener) {
        this.adapter = adapter;
        this.val$config = jSONObject;
        this.val$listener = bannerSmashListener;
    }

    public void run() {
        // optString returns "" when "appId" is absent, and access$100 is still called with that
        // empty value.
        AdMobAdapter.access$100(this.adapter, AdMobAdapter.access$000(this.adapter), this.val$config.optString("appId"));
        safedk_BannerSmashListener_onBannerInitSuccess_a59665e6a8321e57bb0bbbb0faec5cff(this.val$listener);
    }

    /**
     * When the SDK is disabled, no callback reaches the listener, so success is never reported.
     */
    public static void safedk_BannerSmashListener_onBannerInitSuccess_a59665e6a8321e57bb0bbbb0faec5cff(BannerSmashListener bannerSmashListener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
            bannerSmashListener.onBannerInitSuccess();
            StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
        }
    }
}
