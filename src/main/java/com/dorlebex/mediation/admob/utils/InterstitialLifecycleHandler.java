/*
 * Receives a Dorlebex interstitial's events and exposes the ad to AdMob as a mediation
 * interstitial. onAdLoaded stores the ad in mAd and passes this object to AdMob's load callback,
 * whose return value becomes the show callback. AdMob later calls showAd, which shows the stored
 * ad. The shown, impression, closed and show-failure events are relayed through the show callback,
 * while load failures go to the load callback, since no show callback exists yet at that point.
 */
package com.dorlebex.mediation.admob.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.dorlebex.mediation.admob.adapters.DorlebexAdMobAdapter;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAdCallback;
import net.dorlebex.sdk.DorlebexError;

/**
 * Bridges a Dorlebex interstitial to AdMob mediation. The loaded ad is held in mAd until AdMob asks
 * for it to be shown.
 */
public class InterstitialLifecycleHandler implements DorlebexInterstitialAdCallback, MediationInterstitialAd {

    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> admobLoadCallback;
    private MediationInterstitialAdCallback admobShowCallback;
    /**
     * Stays null until onAdLoaded; showAd checks it before showing.
     */
    DorlebexInterstitialAd mAd;

    public InterstitialLifecycleHandler(MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {

        // Only the load callback is known at construction; the show callback arrives from
        // onSuccess.
        this.admobLoadCallback = callback;
    }


    @Override
    public void onAdClosed(DorlebexInterstitialAd dorlebexInterstitialAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial onAdClosed");
        admobShowCallback.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(DorlebexError dorlebexError) {

        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial onAdFailedToLoad " + dorlebexError.toString());
        admobLoadCallback.onFailure(DorlebexAdMobAdapter.getAdError(dorlebexError));
    }

    @Override
    public void onAdFailedToShow(DorlebexInterstitialAd dorlebexInterstitialAd, DorlebexError dorlebexError) {

        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial onAdFailedToShow " + dorlebexError.toString());
        // Unlike a load failure, this goes to the show callback, which exists only after a
        // successful load.
        admobShowCallback.onAdFailedToShow(DorlebexAdMobAdapter.getAdError(dorlebexError));
    }

    @Override
    public void onAdImpression(DorlebexInterstitialAd dorlebexInterstitialAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial onAdImpression");
        admobShowCallback.reportAdImpression();
    }

    @Override
    public void onAdLoaded(DorlebexInterstitialAd dorlebexInterstitialAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial onAdLoaded");
        mAd = dorlebexInterstitialAd;
        // mAd is set before onSuccess, so the ad is already stored by the time AdMob holds this
        // object and may call showAd.
        admobShowCallback = admobLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdShown(DorlebexInterstitialAd dorlebexInterstitialAd) {

        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial onAdShown");
        admobShowCallback.onAdOpened();
    }

    @Override
    public void showAd(Context context) {

        // With no stored ad, a no-ad error is reported only if a show callback exists; before any
        // successful load, nothing is reported.
        boolean hasAd = mAd != null;
        Log.d(DorlebexAdMobAdapter.TAG, "Interstitial showAd");
        if (hasAd) {
            mAd.show();
        } else {
            Log.d(DorlebexAdMobAdapter.TAG, "Interstitial showAd no ad to show");
            if (admobShowCallback != null) {
                admobShowCallback.onAdFailedToShow(DorlebexAdMobAdapter.getNoAdOnShowError());
            }
        }
    }
}
