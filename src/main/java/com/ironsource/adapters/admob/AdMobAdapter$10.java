/*
 * Shows an interstitial for one ad unit when run, or reports a show failure to the ironSource
 * listener. run gets the InterstitialAd for the config through access$1300 and checks that it is
 * loaded. If it is not, run calls onInterstitialAdShowFailed with IS_NOT_READY_ERROR_CODE;
 * otherwise it logs, shows the ad and stores false under the ad unit id through access$1200. Every
 * ironSource call goes through a static wrapper that writes a SafeDK debug line and makes the
 * call, timed by StartTimeStats, only while DexBridge reports "com.supersonicads" enabled.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

/**
 * Keeps the adapter, the config and the listener passed in at construction, and holds no other
 * state between runs.
 */
class AdMobAdapter$10 implements Runnable {
    final /* synthetic */ AdMobAdapter adapter;
    final /* synthetic */ JSONObject val$config;
    final /* synthetic */ InterstitialSmashListener val$listener;

    AdMobAdapter$10(AdMobAdapter adapter, JSONObject jSONObject, InterstitialSmashListener interstitialSmashListener) {
        this.adapter = adapter;
        this.val$config = jSONObject;
        this.val$listener = interstitialSmashListener;
    }

    public void run() {
        // A null result and an ad that is not yet loaded both take the failure branch below.
        InterstitialAd interstitialAd = AdMobAdapter.access$1300(this.adapter, this.val$config);
        // optString returns "" when "adUnitId" is absent, so the messages then end in a bare
        // trailing space and the put below uses "" as its key.
        String adUnitId = this.val$config.optString("adUnitId");
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            // With a null listener nothing is reported, but the method still returns without
            // showing. Example: for config {"adUnitId":"u1"} with no loaded ad, the error carries
            // IS_NOT_READY_ERROR_CODE and the message provider name + "showInterstitial is not
            // ready u1".
            if (this.val$listener != null) {
                safedk_InterstitialSmashListener_onInterstitialAdShowFailed_93c16337ca4a58302c39e0e84c34a882(this.val$listener, safedk_IronSourceError_init_9ffde3a8c9e7435910e2cdd95c3e888b(AdMobAdapter.IS_NOT_READY_ERROR_CODE, this.adapter.getProviderName() + "showInterstitial is not ready " + adUnitId));
            }
            return;
        }
        // The log is written before show(), so it appears even if show() throws.
        safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(), safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41(), this.adapter.getProviderName() + " interstitial show " + adUnitId, 1);
        interstitialAd.show();
        // The ad unit id is read again from the config here, so this key matches the adUnitId used
        // in the messages above. false is stored only after show() returns.
        AdMobAdapter.access$1200(this.adapter).put(this.val$config.optString("adUnitId"), Boolean.valueOf(false));
    }

    /**
     * When the SDK is disabled, the listener is not called at all, so a failed show produces no
     * callback.
     */
    public static void safedk_InterstitialSmashListener_onInterstitialAdShowFailed_93c16337ca4a58302c39e0e84c34a882(InterstitialSmashListener interstitialSmashListener, IronSourceError ironSourceError) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdShowFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdShowFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
            interstitialSmashListener.onInterstitialAdShowFailed(ironSourceError);
            StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdShowFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        }
    }

    /**
     * Returns null, not an empty object, when the SDK is disabled. In run, that null only reaches
     * the failure wrapper, which makes no call in that same state.
     */
    public static IronSourceError safedk_IronSourceError_init_9ffde3a8c9e7435910e2cdd95c3e888b(int errorCode, String message) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return null;
        }
        StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
        IronSourceError ironSourceError = new IronSourceError(errorCode, message);
        StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
        return ironSourceError;
    }

    /**
     * When the SDK is disabled, returns a DexBridge empty object in place of the real logger.
     */
    public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92() {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSourceLoggerManager) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        }
        StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        IronSourceLoggerManager logger = IronSourceLoggerManager.getLogger();
        StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        return logger;
    }

    /**
     * Forwards the tag, the message and the level (1 from run) unchanged, but only while the SDK
     * is enabled.
     */
    public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager ironSourceLoggerManager, IronSourceLogger.IronSourceTag ironSourceTag, String message, int level) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
            ironSourceLoggerManager.log(ironSourceTag, message, level);
            StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        }
    }

    /**
     * Returns the ADAPTER_API constant only when enabled; otherwise it returns a DexBridge empty
     * object cast to the tag type.
     */
    public static IronSourceLogger.IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41() {
        Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSourceLogger.IronSourceTag) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        }
        StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.ADAPTER_API;
        StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        return tag;
    }
}
