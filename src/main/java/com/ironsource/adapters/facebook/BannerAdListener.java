/*
 * Relays banner events from the Facebook SDK to the mediation banner listener registered for the
 * ad's placement ID. It looks that listener up in the adapter's shared banner listener and view
 * maps. BannerLoadTask attaches one instance to each AdView it creates, so load, error and click
 * results reach a listener only while its placement is still registered.
 */
package com.ironsource.adapters.facebook;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;

class BannerAdListener implements AdListener {
    final FacebookAdapter adapter;
    /**
     * Computed once per banner by the adapter from the banner size and activity, then handed
     * unchanged to onBannerAdLoaded.
     */
    final FrameLayout.LayoutParams layoutParams;

    BannerAdListener(FacebookAdapter adapter, FrameLayout.LayoutParams layoutParams) {
        this.adapter = adapter;
        this.layoutParams = layoutParams;
    }

    public void onError(Ad ad, AdError error) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, "Banner Ad, onError (" + error.getErrorCode() + "): " + error.getErrorMessage(), 1);
        // Events for a placement with no registered listener are only logged and then dropped.
        if (this.adapter.getBannerListeners().containsKey(ad.getPlacementId())) {
            BannerSmashListener listener = (BannerSmashListener) this.adapter.getBannerListeners().get(ad.getPlacementId());
            int errorCode = error.getErrorCode();
            // Facebook's no-fill code is reported with the mediation's no-fill code
            if (error.getErrorCode() == 1001) {
                errorCode = 606;
            }
            // The message keeps the raw Facebook code even when the reported code is remapped,
            // e.g. a no-fill error gives code 606 with a message starting "1001:" followed by
            // Facebook's text.
            if (error.getErrorMessage() != null) {
                listener.onBannerAdLoadFailed(new IronSourceError(errorCode, error.getErrorCode() + ":" + error.getErrorMessage()));
            } else {
                listener.onBannerAdLoadFailed(new IronSourceError(errorCode, "Empty error string"));
            }
        }
    }

    public void onAdLoaded(Ad ad) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, "Banner Ad, onAdLoaded <" + ad.getPlacementId() + ">", 1);
        // Both maps must hold the placement, because the view handed to the listener comes from
        // the adapter's banner view map rather than from the Ad argument, so a load that finishes
        // after the view was destroyed and removed is dropped.
        if (this.adapter.getBannerListeners().containsKey(ad.getPlacementId()) && this.adapter.getBannerViews().containsKey(ad.getPlacementId())) {
            ((BannerSmashListener) this.adapter.getBannerListeners().get(ad.getPlacementId())).onBannerAdLoaded((View) this.adapter.getBannerViews().get(ad.getPlacementId()), this.layoutParams);
        }
    }

    public void onAdClicked(Ad ad) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, "Banner Ad, onAdClicked", 1);
        if (this.adapter.getBannerListeners().containsKey(ad.getPlacementId())) {
            ((BannerSmashListener) this.adapter.getBannerListeners().get(ad.getPlacementId())).onBannerAdClicked();
        }
    }

    /**
     * Impressions are logged only; nothing is forwarded to the mediation listener.
     */
    public void onLoggingImpression(Ad ad) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, "Banner Ad, onLoggingImpression", 1);
    }
}
