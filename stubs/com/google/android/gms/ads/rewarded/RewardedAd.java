// Stand-in for Google Mobile Ads before version 20 (the API that ironSource's AdMob adapter calls; an ad service, not served): a rewarded ad: a load answers with an ad; a show opens it, rewards and closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) { this.adUnitId = adUnitId; }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded) callback.onRewardedAdLoaded(); else callback.onRewardedAdFailedToLoad(1);
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(2);
            return;
        }
        loaded = false;
        main.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
                public int getAmount() { return 1; }
                public String getType() { return "reward"; }
            });
            callback.onRewardedAdClosed();
        });
    }
}
