// Stand-in for ironSource's older mediation SDK (an ad service, not served): what an adapter tells it of a rewarded video.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoSmashListener {
    void onRewardedVideoAvailabilityChanged(boolean available);
    void onRewardedVideoAdOpened();
    void onRewardedVideoAdShowFailed(IronSourceError error);
    void onRewardedVideoAdRewarded();
    void onRewardedVideoAdClosed();
    void onRewardedVideoAdClicked();
}
