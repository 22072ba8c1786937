// Stand-in for Meta Audience Network (an ad service, not served): a rewarded video.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    private RewardData rewardData;

    public RewardedVideoAd(Context context, String placementId) { super(context, placementId); }

    public void setRewardData(RewardData data) { rewardData = data; }

    @Override protected void play() {
        if (listener == null) return;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
