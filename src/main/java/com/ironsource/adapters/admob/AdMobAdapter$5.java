/*
 * Sets up an AdMob interstitial for one ad unit as a Runnable and then reports init success. run
 * passes the adapter's context from access$000 and the config's "appId" to access$100. It creates
 * an InterstitialAd for the given unit, stores it under the unit in the access$800 map, and
 * attaches the listener that access$900 builds for this config and unit. It then records the smash
 * listener in the access$1000 map and reports success through a wrapper.
 */
package com.ironsource.adapters.admob;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapter$5 implements Runnable {
   final AdMobAdapter this$0;
   final String val$adUnitId;
   final JSONObject val$config;
   final InterstitialSmashListener val$listener;

   AdMobAdapter$5(AdMobAdapter adapter, JSONObject config, String adUnitId, InterstitialSmashListener listener) {
      this.this$0 = adapter;
      this.val$config = config;
      this.val$adUnitId = adUnitId;
      this.val$listener = listener;
   }

   public void run() {
      Context context = AdMobAdapter.access$000(this.this$0);
      AdMobAdapter.access$100(this.this$0, context, this.val$config.optString("appId"));
      // access$000 is called again rather than reusing context, so the ad is built from whatever
      // that accessor returns now.
      InterstitialAd interstitialAd = new InterstitialAd(AdMobAdapter.access$000(this.this$0));
      interstitialAd.setAdUnitId(this.val$adUnitId);
      AdMobAdapter.access$800(this.this$0).put(this.val$adUnitId, interstitialAd);
      interstitialAd.setAdListener(AdMobAdapter.access$900(this.this$0, this.val$config, this.val$adUnitId));
      AdMobAdapter.access$1000(this.this$0).put(this.val$adUnitId, this.val$listener);
      // Success is reported once setup ends; no loadAd call happens here.
      safedk_InterstitialSmashListener_onInterstitialInitSuccess_eb532f7e738c1af44da5fb729b0a32da(this.val$listener);
   }

   /**
    * Skips onInterstitialInitSuccess when DexBridge reports com.supersonicads disabled, and
    * otherwise times the call with StartTimeStats.
    */
   public static void safedk_InterstitialSmashListener_onInterstitialInitSuccess_eb532f7e738c1af44da5fb729b0a32da(InterstitialSmashListener listener) {
      Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialInitSuccess()V");
      if(DexBridge.isSDKEnabled("com.supersonicads")) {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialInitSuccess()V");
         listener.onInterstitialInitSuccess();
         stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialInitSuccess()V");
      }
   }
}
