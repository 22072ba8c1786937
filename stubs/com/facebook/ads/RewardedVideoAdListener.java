// Stand-in for Meta Audience Network (an ad service, not served): a rewarded video's events.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();
    void onRewardedVideoClosed();
}
