/*
 * Shows the interstitial stored for a placement if it is loaded and not invalidated; otherwise it
 * logs and reports a show failure to the listener. An exception thrown along the way is reported
 * the same way, so a run either calls show() without a callback or ends in one failure callback.
 */
package com.ironsource.adapters.facebook;

import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

class InterstitialShowTask implements Runnable {
    final FacebookAdapter adapter;
    final InterstitialSmashListener listener;
    final String placementId;

    InterstitialShowTask(FacebookAdapter adapter, String placementId, InterstitialSmashListener listener) {
        this.adapter = adapter;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void run() {
        try {
            InterstitialAd interstitialAd = (InterstitialAd) this.adapter.getInterstitialAds().get(this.placementId);
            // A missing ad gives "no ads to show", while a stored ad gives its invalidated flag
            // instead. For example, a stored ad that is merely not loaded reads
            // "interstitialAd.isAdInvalidated() = false", and an invalidated one reads the same
            // text ending in true.
            if (interstitialAd == null || !interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) {
                String str = "no ads to show";
                if (interstitialAd != null) {
                    str = "interstitialAd.isAdInvalidated() = " + interstitialAd.isAdInvalidated();
                }
                IronSourceError error = ErrorBuilder.buildShowFailedError("Interstitial", str);
                adapter.logMessage(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + " showInterstitial <" + this.placementId + "> - error = " + error.getErrorMessage(), 3);
                this.listener.onInterstitialAdShowFailed(error);
                return;
            }
            interstitialAd.show();
        } catch (Exception e) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "Facebook Interstitial show failed - " + e.getMessage(), 3);
            this.listener.onInterstitialAdShowFailed(ErrorBuilder.buildShowFailedError("Interstitial", e.getMessage()));
        }
    }
}
