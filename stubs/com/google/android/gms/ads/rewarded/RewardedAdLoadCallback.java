// Stand-in for Google Mobile Ads before version 20 (the API that ironSource's AdMob adapter calls; an ad service, not served): a rewarded ad's load answer.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {}
    public void onRewardedAdFailedToLoad(int errorCode) {}
}
