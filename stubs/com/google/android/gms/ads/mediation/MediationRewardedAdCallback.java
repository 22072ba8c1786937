// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): a rewarded ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError error);
    void onUserEarnedReward(RewardItem reward);
}
