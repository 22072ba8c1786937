/*
 * Loads a Facebook rewarded video for a placement, replacing any ad already held for it and
 * attaching the listener the adapter keeps for that placement. Load results arrive through that
 * attached listener, while setup exceptions are turned into an availability change.
 */
package com.ironsource.adapters.facebook;

import android.text.TextUtils;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

class RewardedVideoLoadTask implements Runnable {
    final FacebookAdapter adapter;
    final String placement;

    RewardedVideoLoadTask(FacebookAdapter adapter, String placement) {
        this.adapter = adapter;
        this.placement = placement;
    }

    public void run() {
        try {
            // An empty placement does nothing at all, with no callback to any listener.
            if (!TextUtils.isEmpty(this.placement)) {
                if (this.adapter.getRewardedVideoAds().containsKey(this.placement)) {
                    ((RewardedVideoAd) this.adapter.getRewardedVideoAds().get(this.placement)).destroy();
                    this.adapter.getRewardedVideoAds().remove(this.placement);
                }
                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(this.adapter.getContext(), this.placement);
                rewardedVideoAd.setAdListener((RewardedVideoAdListener) this.adapter.getRewardedVideoAdListeners().get(this.placement));
                rewardedVideoAd.loadAd();
                // Stored only after loadAd returns; if construction or loading throws, the old ad
                // is already gone and no new one is stored.
                this.adapter.getRewardedVideoAds().put(this.placement, rewardedVideoAd);
            }
        } catch (Exception e) {
            // A setup exception is reported only as lost availability, and only when a smash
            // listener is registered for the placement.
            if (this.adapter.getRewardedVideoSmashListeners().containsKey(this.placement)) {
                ((RewardedVideoSmashListener) this.adapter.getRewardedVideoSmashListeners().get(this.placement)).onRewardedVideoAvailabilityChanged(false);
            }
        }
    }
}
