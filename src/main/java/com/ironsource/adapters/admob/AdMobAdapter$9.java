/*
 * Resolves an interstitial ad for one configuration, then reports it as ready, starts loading it,
 * or reports a failure, all inside run so a caller can schedule it as a Runnable. The adapter
 * supplies the ad object, a map of listeners keyed by ad unit id, and the request passed to
 * loadAd. Each outside call goes through a static wrapper. The wrapper writes a debug line and
 * checks whether the "com.supersonicads" SDK is enabled. If it is disabled, the wrapper returns
 * early or returns a placeholder; otherwise it times the call between startMeasure and
 * stopMeasure.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapter$9 implements Runnable {
	/**
	 * Source of the ad object, the listener map and the load request; it is set once in the
	 * constructor.
	 */
	final AdMobAdapter adapter;
	/**
	 * Read twice: once to resolve the ad, and once for its "adUnitId" key, which selects the
	 * listener in the adapter's map.
	 */
	final JSONObject config;
	/**
	 * Used only on the failure path and may be null; the ready path notifies the listener stored
	 * in the adapter's map instead.
	 */
	final InterstitialSmashListener listener;

	AdMobAdapter$9(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject, InterstitialSmashListener paramInterstitialSmashListener) {
		this.adapter = paramAdMobAdapter;
		this.config = paramJSONObject;
		this.listener = paramInterstitialSmashListener;
	}

	public void run() {
		// A null result means no ad could be resolved for this config, so run reports failure and
		// stops.
		InterstitialAd localInterstitialAd = AdMobAdapter.access$1300(this.adapter, this.config);
		if (localInterstitialAd == null) {
			// The null check lets callers pass no listener; in that case a missing ad is dropped
			// without any callback.
			if (this.listener != null) {
				// When the SDK is disabled, the error wrapper returns null, but the listener
				// wrapper then returns before calling the listener, so no null error is delivered.
				safedk_InterstitialSmashListener_onInterstitialAdLoadFailed_6dc9f9bed5f8d216fe34de8857e8d1d0(this.listener,
						safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad("invalid adUnitId"));
			}
			return;
		}
		String str = this.config.optString("adUnitId");
		// Three states: already loaded reports ready, neither loaded nor loading starts a load,
		// and still loading does nothing, so a second load is not issued.
		if (localInterstitialAd.isLoaded()) {
			// The ready callback fires only if a listener is registered under this ad unit id;
			// otherwise a loaded ad produces no event here.
			if (AdMobAdapter.access$1000(this.adapter).containsKey(str)) {
				safedk_InterstitialSmashListener_onInterstitialAdReady_e18f402db4df8ae997fb623e08263b0a(
						(InterstitialSmashListener) AdMobAdapter.access$1000(this.adapter).get(str));
			}
		} else if (!localInterstitialAd.isLoading()) {
			// The message joins the provider name, a fixed phrase and the id; for provider "P" and
			// id "x" it reads "P interstitial loadAd x".
			safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(),
					safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41(),
					this.adapter.getProviderName() + " interstitial loadAd " + str, 1);
			// The request is fetched from the adapter on every load rather than stored in this
			// Runnable.
			localInterstitialAd.loadAd(AdMobAdapter.access$1400(this.adapter));
		}
	}

	// Measured wrappers: each call is skipped when the SDK is disabled
	public static IronSourceError safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad(String message) {
		// The debug line is written before the enabled check, so it appears even when the call is
		// skipped.
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		// When the SDK is disabled, no error is built and the caller receives null.
		if (!DexBridge.isSDKEnabled("com.supersonicads")) {
			return null;
		}
		// Timing brackets only the real call; the start call names the package, and the stop call
		// repeats only the signature string.
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads",
				"Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		IronSourceError error = ErrorBuilder.buildLoadFailedError(message);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		return error;
	}

	/**
	 * Delivers a load failure; when the SDK is disabled, the listener receives no callback at all.
	 */
	public static void safedk_InterstitialSmashListener_onInterstitialAdLoadFailed_6dc9f9bed5f8d216fe34de8857e8d1d0(InterstitialSmashListener smashListener,
			IronSourceError error) {
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
		if (!DexBridge.isSDKEnabled("com.supersonicads")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads",
				"Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
		smashListener.onInterstitialAdLoadFailed(error);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
	}

	/**
	 * Delivers the ready event to the given listener, under the same enabled check and timing.
	 */
	public static void safedk_InterstitialSmashListener_onInterstitialAdReady_e18f402db4df8ae997fb623e08263b0a(InterstitialSmashListener smashListener) {
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
		if (!DexBridge.isSDKEnabled("com.supersonicads")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads",
				"Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
		smashListener.onInterstitialAdReady();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
	}

	public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92() {
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		// When disabled, this returns the result of generateEmptyObject rather than null, so the
		// chained log call in run still gets an argument; the log wrapper then returns early.
		if (!DexBridge.isSDKEnabled("com.supersonicads")) {
			return (IronSourceLoggerManager) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads",
				"Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		IronSourceLoggerManager loggerManager = IronSourceLoggerManager.getLogger();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		return loggerManager;
	}

	/**
	 * Forwards tag, message and level unchanged to the logger; skipped entirely when the SDK is
	 * disabled.
	 */
	public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager loggerManager,
			IronSourceLogger.IronSourceTag tag, String message, int level) {
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
		if (!DexBridge.isSDKEnabled("com.supersonicads")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads",
				"Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
		loggerManager.log(tag, message, level);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
	}

	/**
	 * Reads the ADAPTER_API tag under the same check; when disabled, it returns the result of
	 * generateEmptyObject instead of the constant.
	 */
	public static IronSourceLogger.IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41() {
		Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		if (!DexBridge.isSDKEnabled("com.supersonicads")) {
			return (IronSourceLogger.IronSourceTag) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads",
				"Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.ADAPTER_API;
		stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		return tag;
	}
}
