/*
 * Destroys the banner AdView stored under the config's placementId and removes it from the
 * adapter's view map, so later loaded or reload callbacks for that placement find no view. A
 * missing key gives an empty ID and nothing happens, and any exception is logged and not passed
 * on.
 */
package com.ironsource.adapters.facebook;

import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceLogger;

import org.json.JSONObject;

class BannerDestroyTask implements Runnable {
    final FacebookAdapter adapter;
    final JSONObject config;

    BannerDestroyTask(FacebookAdapter adapter, JSONObject config) {
        this.adapter = adapter;
        this.config = config;
    }

    public void run() {
        try {
            String pid = this.config.optString("placementId");
            if (this.adapter.getBannerViews().containsKey(pid)) {
                ((AdView) this.adapter.getBannerViews().get(pid)).destroy();
                this.adapter.getBannerViews().remove(pid);
            }
        } catch (Exception e) {
            adapter.logMessage(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + ":destroyBanner() failed with an exception: " + e, 2);
        }
    }
}
