/*
 * Wraps a deferred call as a Runnable: when run, it reads "adUnitId" from the captured config and
 * passes it, with the captured adapter, to AdMobAdapter.access$300.
 */
package com.ironsource.adapters.admob;

import org.json.JSONObject;

class AdMobAdapter$3 implements Runnable {
   final AdMobAdapter this$0;
   final JSONObject val$config;

   AdMobAdapter$3(AdMobAdapter adapter, JSONObject config) {
      this.this$0 = adapter;
      this.val$config = config;
   }

   public void run() {
      AdMobAdapter.access$300(this.this$0, this.val$config.optString("adUnitId"));
   }
}
