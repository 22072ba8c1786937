/*
 * Reloads the banner view already stored for the config's placementId by calling loadAd on it
 * again, so the result arrives through that view's existing BannerAdListener. When no view is
 * stored, the registered listener, if any, gets a reload failure; with neither a view nor a
 * listener nothing happens.
 */
package com.ironsource.adapters.facebook;

import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;

import org.json.JSONObject;

class BannerReloadTask implements Runnable {
    final FacebookAdapter adapter;
    final JSONObject config;

    BannerReloadTask(FacebookAdapter adapter, JSONObject config) {
        this.adapter = adapter;
        this.config = config;
    }

    public void run() {
        String pid = this.config.optString("placementId");
        if (this.adapter.getBannerViews().containsKey(pid)) {
            ((AdView) this.adapter.getBannerViews().get(pid)).loadAd();
        } else if (this.adapter.getBannerListeners().containsKey(pid)) {
            ((BannerSmashListener) this.adapter.getBannerListeners().get(pid)).onBannerAdLoadFailed(new IronSourceError(FacebookAdapter.BN_FAILED_TO_RELOAD_ERROR_CODE, this.adapter.getProviderName() + "reloadBanner missing banner " + pid));
        }
    }
}
