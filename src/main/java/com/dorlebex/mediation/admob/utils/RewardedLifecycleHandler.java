/*
 * Connects a Dorlebex rewarded ad to AdMob mediation. onAdLoaded keeps the ad and hands this
 * object to AdMob's load callback, which returns the show callback used by every later event.
 * showAd plays the stored ad. The shown, impression, reward, closed and show-failure events then
 * reach AdMob through that show callback, and load failures go through the load callback. The
 * reward sent to AdMob is built locally in onRewardReceived rather than read from the Dorlebex ad.
 */
package com.dorlebex.mediation.admob.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.dorlebex.mediation.admob.adapters.DorlebexAdMobAdapter;

import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAd;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAdCallback;
import net.dorlebex.sdk.DorlebexError;

/**
 * Bridges a Dorlebex rewarded ad to AdMob mediation, holding the loaded ad in mAd and forwarding its
 * events and reward.
 */
public class RewardedLifecycleHandler implements MediationRewardedAd, DorlebexRewardedAdCallback {

    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> admobLoadCallback;
    private MediationRewardedAdCallback admobShowCallback;
    /**
     * Null until onAdLoaded stores the loaded ad passed to it; showAd checks it before playing.
     */
    DorlebexRewardedAd mAd;

    /**
     * Only the load callback is known here; admobShowCallback stays unset until a load succeeds.
     */
    public RewardedLifecycleHandler(MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {

        this.admobLoadCallback = callback;
    }

    @Override
    public void onAdClosed(DorlebexRewardedAd dorlebexRewardedAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onAdClosed");
        admobShowCallback.onAdClosed();

    }

    @Override
    public void onAdFailedToLoad(DorlebexError dorlebexError) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onAdFailedToLoad " + dorlebexError.toString());
        admobLoadCallback.onFailure(DorlebexAdMobAdapter.getAdError(dorlebexError));
    }

    @Override
    public void onAdFailedToShow(DorlebexRewardedAd dorlebexRewardedAd, DorlebexError dorlebexError) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onAdFailedToShow " + dorlebexError.toString());
        // Show failures, unlike load failures, go to the show callback, which exists only after a
        // successful load.
        admobShowCallback.onAdFailedToShow(DorlebexAdMobAdapter.getAdError(dorlebexError));
    }

    @Override
    public void onAdImpression(DorlebexRewardedAd dorlebexRewardedAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onAdImpression");
        admobShowCallback.reportAdImpression();
    }

    @Override
    public void onAdLoaded(DorlebexRewardedAd dorlebexRewardedAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onAdLoaded");
        // The ad is stored before onSuccess, so it is available as soon as AdMob holds this object
        // and may call showAd.
        mAd = dorlebexRewardedAd;
        admobShowCallback = admobLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdShown(DorlebexRewardedAd dorlebexRewardedAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onAdShown");
        admobShowCallback.onAdOpened();
    }

    @Override
    public void onRewardReceived(DorlebexRewardedAd dorlebexRewardedAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded onRewardReceived");

        // Dorlebex reports no amount or type of its own, so each reward is passed to AdMob as a fixed
        // amount of 1 with a fixed type label.
        RewardItem item = new RewardItem() {
            @Override
            public int getAmount() {

                return 1;
            }

            @Override
            public String getType() {

                return "Dorlebex Rewarded";
            }
        };

        // Each Dorlebex reward event produces one onUserEarnedReward call, so two reward events
        // credit an amount of 1 twice.
        admobShowCallback.onUserEarnedReward(item);
    }

    @Override
    public void showAd(Context context) {

        // With no stored ad, a no-ad error is reported only if a show callback exists; if no load
        // has succeeded, the call ends after logging.
        boolean hasAd = mAd != null;
        Log.d(DorlebexAdMobAdapter.TAG, "Rewarded showAd");
        if (hasAd) {
            mAd.show();
        } else {
            Log.d(DorlebexAdMobAdapter.TAG, "Rewarded showAd no ad to show");
            if (admobShowCallback != null) {
                admobShowCallback.onAdFailedToShow(DorlebexAdMobAdapter.getNoAdOnShowError());
            }
        }
    }
}
