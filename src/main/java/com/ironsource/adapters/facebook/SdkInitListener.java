/*
 * Receives the Facebook SDK init result, records it with setInitialized, and fans it out to every
 * mediation listener the adapter has registered. On success, banner and interstitial listeners get
 * init success and each registered rewarded video placement is loaded. On failure, they get init
 * failures and rewarded video listeners hear that availability is false.
 */
package com.ironsource.adapters.facebook;

import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

class SdkInitListener implements AudienceNetworkAds.InitListener {
    final FacebookAdapter adapter;

    SdkInitListener(FacebookAdapter adapter) {
        this.adapter = adapter;
    }

    public void onInitialized(AudienceNetworkAds.InitResult result) {
        adapter.logMessage(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + " init SDK is completed with status: " + result.isSuccess() + ", " + result.getMessage(), 1);
        // Rewarded video listeners get no init success callback; instead loadRewardedVideo is
        // called with each registered placement key.
        if (result.isSuccess()) {
            this.adapter.setInitialized(true);
            for (BannerSmashListener bannerSmashListener : this.adapter.getBannerListeners().values()) {
                bannerSmashListener.onBannerInitSuccess();
            }
            for (InterstitialSmashListener interstitialSmashListener : this.adapter.getInterstitialSmashListeners().values()) {
                interstitialSmashListener.onInterstitialInitSuccess();
            }
            for (String pid : this.adapter.getRewardedVideoSmashListeners().keySet()) {
                this.adapter.loadRewardedVideo(pid);
            }
            return;
        }
        this.adapter.setInitialized(false);
        // Every listener receives the same text, e.g. a result message "timeout" gives "init
        // failed:timeout"; banners get it with the fixed code 508, while interstitials get an
        // error built by ErrorBuilder.
        String errorMsg = "init failed:" + result.getMessage();
        for (BannerSmashListener bannerSmashListener : this.adapter.getBannerListeners().values()) {
            bannerSmashListener.onBannerInitFailed(new IronSourceError(508, errorMsg));
        }
        for (InterstitialSmashListener interstitialSmashListener : this.adapter.getInterstitialSmashListeners().values()) {
            interstitialSmashListener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError(errorMsg, "Interstitial"));
        }
        for (RewardedVideoSmashListener rewardedVideoSmashListener : this.adapter.getRewardedVideoSmashListeners().values()) {
            rewardedVideoSmashListener.onRewardedVideoAvailabilityChanged(false);
        }
    }
}
