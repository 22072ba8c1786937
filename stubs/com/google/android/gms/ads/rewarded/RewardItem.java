// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
    String getType();
}
