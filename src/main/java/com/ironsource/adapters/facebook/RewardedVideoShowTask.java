/*
 * Shows the rewarded video stored for a placement when it is loaded and not invalidated, first
 * attaching the adapter's reward user ID when one is set. A missing, unloaded or invalidated ad,
 * or any exception, becomes a show failure on the listener.
 */
package com.ironsource.adapters.facebook;

import android.text.TextUtils;

import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

class RewardedVideoShowTask implements Runnable {
    final FacebookAdapter adapter;
    final RewardedVideoSmashListener listener;
    final String placementId;

    RewardedVideoShowTask(FacebookAdapter adapter, String placementId, RewardedVideoSmashListener listener) {
        this.adapter = adapter;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void run() {
        try {
            RewardedVideoAd videoAd = (RewardedVideoAd) this.adapter.getRewardedVideoAds().get(this.placementId);
            // A missing ad gives "no ads to show", while a stored one gives its invalidated flag
            // instead; for example, a stored ad that is not yet loaded reads
            // "videoAd.isAdInvalidated() = false".
            if (videoAd == null || !videoAd.isAdLoaded() || videoAd.isAdInvalidated()) {
                String str = "no ads to show";
                if (videoAd != null) {
                    str = "videoAd.isAdInvalidated() = " + videoAd.isAdInvalidated();
                }
                IronSourceError error = ErrorBuilder.buildShowFailedError("Rewarded Video", str);
                adapter.logMessage(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + " showRewardedVideo <" + this.placementId + "> - error = " + error.getErrorMessage(), 3);
                this.listener.onRewardedVideoAdShowFailed(error);
            } else {
                // Reward data is set only for a non-empty user ID, so with no ID the ad is shown
                // without any.
                if (!TextUtils.isEmpty(this.adapter.getRewardUserId())) {
                    videoAd.setRewardData(new RewardData(this.adapter.getRewardUserId(), "1"));
                }
                videoAd.show();
            }
        } catch (Exception e) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "Facebook rewarded video show failed - " + e.getMessage(), 3);
            this.listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildShowFailedError("Rewarded Video", e.getMessage()));
        }
        // Runs after every path, success or failure, so the listener hears that availability is
        // false even right after a successful show.
        this.listener.onRewardedVideoAvailabilityChanged(false);
    }
}
