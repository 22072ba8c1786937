/*
 * Creates a Facebook AdView for a placement and gives it a BannerAdListener built with layout
 * params for the banner's size. It then stores the view in the adapter's banner view map and
 * starts its load. Errors while setting up are reported to the given listener as load failures.
 */
package com.ironsource.adapters.facebook;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

class BannerLoadTask implements Runnable {
    final FacebookAdapter adapter;
    final IronSourceBannerLayout banner;
    final AdSize adSize;
    final BannerSmashListener listener;
    final String placementId;

    BannerLoadTask(FacebookAdapter adapter, IronSourceBannerLayout banner, String placementId, AdSize adSize, BannerSmashListener listener) {
        this.adapter = adapter;
        this.banner = banner;
        this.placementId = placementId;
        this.adSize = adSize;
        this.listener = listener;
    }

    public void run() {
        try {
            AdView bannerView = new AdView(this.banner.getActivity(), this.placementId, this.adSize);
            bannerView.setAdListener(this.adapter.createBannerAdListener(this.adapter.createLayoutParams(this.banner.getSize(), this.banner.getActivity())));
            // Stored before loadAd so that BannerAdListener.onAdLoaded can find the view; a
            // different view already stored for this placement is replaced and destroyed, so only
            // one view per placement stays live.
            Object previousView = this.adapter.getBannerViews().put(this.placementId, bannerView);
            if (previousView instanceof AdView && previousView != bannerView) {
                ((AdView) previousView).destroy();
            }
            bannerView.loadAd();
        } catch (Exception e) {
            this.listener.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("FacebookAdapter loadBanner exception " + e.getMessage()));
        }
    }
}
