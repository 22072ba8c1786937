/*
 * Shows a loaded rewarded ad for the config's ad unit as a Runnable, or reports a show failure.
 * run looks up the RewardedAd stored under the unit's "adUnitId" in the map from access$400. It
 * shows the ad only when access$500 returns non-null and the ad reports isLoaded. Before showing,
 * it sets the unit to false in the access$600 map and removes the ad from access$400. Both paths
 * end by telling the listener that availability is now false. The static safedk_ methods wrap each
 * ironSource call: each logs the call, skips it when DexBridge reports the com.supersonicads SDK
 * disabled, and otherwise times it with StartTimeStats.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapter$4 implements Runnable {
   final AdMobAdapter this$0;
   final JSONObject val$config;
   final RewardedVideoSmashListener val$listener;

   AdMobAdapter$4(AdMobAdapter adapter, JSONObject config, RewardedVideoSmashListener listener) {
      this.this$0 = adapter;
      this.val$config = config;
      this.val$listener = listener;
   }

   public void run() {
      // optString returns an empty string rather than null when the key is absent, so the lookup
      // below always gets a non-null key.
      String adUnitId = this.val$config.optString("adUnitId");
      RewardedAd rewardedAd = (RewardedAd)AdMobAdapter.access$400(this.this$0).get(adUnitId);
      // All three checks must pass; a null from access$500, a unit with no stored ad, or an ad
      // still loading all fall to the failure branch.
      if(AdMobAdapter.access$500(this.this$0) != null && rewardedAd != null && rewardedAd.isLoaded()) {
         IronSourceLoggerManager logger = safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92();
         IronSourceTag tag = safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41();
         StringBuilder message = new StringBuilder();
         message.append(this.this$0.getProviderName());
         message.append(" RV show  ");
         message.append(adUnitId);
         safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(logger, tag, message.toString(), 1);
         // Clearing the unit's entries before show means a later run for the same unit finds no ad
         // and takes the failure path until a new ad is stored under that key.
         AdMobAdapter.access$600(this.this$0).put(adUnitId, Boolean.valueOf(false));
         AdMobAdapter.access$400(this.this$0).remove(adUnitId);
         // The config is read again here; the second argument, built by access$700 for this unit,
         // is the callback that RewardedAd.show reports the ad's events to.
         rewardedAd.show(AdMobAdapter.access$500(this.this$0), AdMobAdapter.access$700(this.this$0, this.val$config.optString("adUnitId")));
         // Reported false right after show because the unit's only stored ad was just removed.
         safedk_RewardedVideoSmashListener_onRewardedVideoAvailabilityChanged_bea4beff685ae94280d09cb279af56ff(this.val$listener, false);
      } else {
         RewardedVideoSmashListener listener = this.val$listener;
         // The provider name is joined to "showRewardedVideo" with no separator. When the SDK
         // check fails, the wrapper returns null, but the listener call below is then skipped by
         // the same check.
         IronSourceError error = safedk_IronSourceError_init_9ffde3a8c9e7435910e2cdd95c3e888b(AdMobAdapter.RV_NOT_READY_ERROR_CODE, new StringBuilder(String.valueOf(this.this$0.getProviderName())).append("showRewardedVideo rv not ready ").append(adUnitId).toString());
         safedk_RewardedVideoSmashListener_onRewardedVideoAdShowFailed_c0a609d3790410cfb10b8799fa42999f(listener, error);
         // Both branches end with availability false, so the mediation layer stops treating this
         // unit as ready whether or not the show started.
         safedk_RewardedVideoSmashListener_onRewardedVideoAvailabilityChanged_bea4beff685ae94280d09cb279af56ff(this.val$listener, false);
      }

   }

   /**
    * Builds the IronSourceError only when com.supersonicads is enabled. Otherwise it returns null,
    * so callers must not use the result unguarded.
    */
   public static IronSourceError safedk_IronSourceError_init_9ffde3a8c9e7435910e2cdd95c3e888b(int errorCode, String errorMessage) {
      Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
      if(!DexBridge.isSDKEnabled("com.supersonicads")) {
         return null;
      } else {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
         IronSourceError error = new IronSourceError(errorCode, errorMessage);
         stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
         return error;
      }
   }

   /**
    * When the SDK is disabled, it returns the object DexBridge.generateEmptyObject creates for the
    * logger type instead of calling getLogger; otherwise it times the getLogger call.
    */
   public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92() {
      Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
      if(!DexBridge.isSDKEnabled("com.supersonicads")) {
         return (IronSourceLoggerManager)DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
      } else {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
         IronSourceLoggerManager logger = IronSourceLoggerManager.getLogger();
         stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
         return logger;
      }
   }

   /**
    * The log call runs, timed, only when the SDK is enabled, so a logger obtained while it was
    * disabled is never used here.
    */
   public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager logger, IronSourceTag tag, String message, int level) {
      Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
      if(DexBridge.isSDKEnabled("com.supersonicads")) {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
         logger.log(tag, message, level);
         stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
      }
   }

   /**
    * Forwards the failure to the listener only when com.supersonicads is enabled; otherwise the
    * listener hears nothing about the failed show.
    */
   public static void safedk_RewardedVideoSmashListener_onRewardedVideoAdShowFailed_c0a609d3790410cfb10b8799fa42999f(RewardedVideoSmashListener listener, IronSourceError error) {
      Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAdShowFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
      if(DexBridge.isSDKEnabled("com.supersonicads")) {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAdShowFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
         listener.onRewardedVideoAdShowFailed(error);
         stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAdShowFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
      }
   }

   /**
    * Like the other wrappers, it drops the availability update entirely when the SDK is disabled.
    */
   public static void safedk_RewardedVideoSmashListener_onRewardedVideoAvailabilityChanged_bea4beff685ae94280d09cb279af56ff(RewardedVideoSmashListener listener, boolean available) {
      Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAvailabilityChanged(Z)V");
      if(DexBridge.isSDKEnabled("com.supersonicads")) {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAvailabilityChanged(Z)V");
         listener.onRewardedVideoAvailabilityChanged(available);
         stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAvailabilityChanged(Z)V");
      }
   }

   /**
    * Reads the ADAPTER_API tag under timing when the SDK is enabled, and otherwise returns the
    * object DexBridge generates for the tag type.
    */
   public static IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41() {
      Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
      if(!DexBridge.isSDKEnabled("com.supersonicads")) {
         return (IronSourceTag)DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
      } else {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
         IronSourceTag tag = IronSourceTag.ADAPTER_API;
         stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
         return tag;
      }
   }
}
