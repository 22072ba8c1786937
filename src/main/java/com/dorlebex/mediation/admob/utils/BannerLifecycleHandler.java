/*
 * Creates a Dorlebex banner view, listens to its events and relays them to AdMob. loadAd starts
 * the load, and onAdLoaded hands this object to AdMob's load callback and keeps the returned show
 * callback. onAdShown, onAdImpression and onAdClosed use that show callback, so they rely on a
 * successful load having been reported first. Both kinds of failure go to the load callback.
 */
package com.dorlebex.mediation.admob.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.dorlebex.mediation.admob.adapters.DorlebexAdMobAdapter;

import net.dorlebex.ads.banner.DorlebexBannerAdCallback;
import net.dorlebex.ads.banner.DorlebexBannerView;
import net.dorlebex.sdk.DorlebexError;

/**
 * Bridges a Dorlebex banner to AdMob mediation: Dorlebex callbacks arrive here and are forwarded to the
 * AdMob load callback until loading succeeds, then to the show callback returned by that success.
 */
public class BannerLifecycleHandler implements DorlebexBannerAdCallback, MediationBannerAd {

    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> admobLoadCallback;
    private MediationBannerAdCallback admobShowCallback;
    /**
     * Package-private; built once in the constructor and returned by getView.
     */
    DorlebexBannerView bannerView;

    public BannerLifecycleHandler(Context context, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {

        this.admobLoadCallback = callback;
        this.bannerView = new DorlebexBannerView(context);
        this.bannerView.setLayoutWithoutShowing();
        // Registering this object as the banner callback is what routes every banner event to the
        // methods below.
        this.bannerView.setBannerCallback(this);
    }

    @Override
    public View getView() {
        // AdMob receives this object through onSuccess and takes the banner view from here.
        return bannerView;
    }


    /**
     * Starts loading the banner; the result arrives through the banner callbacks.
     */
    public void loadAd() {

        this.bannerView.load();
    }


    @Override
    public void onAdClosed() {

        Log.d(DorlebexAdMobAdapter.TAG, "Banner onAdClosed");
        admobShowCallback.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(DorlebexError dorlebexError) {

        Log.d(DorlebexAdMobAdapter.TAG, "Banner onAdFailedToLoad " + dorlebexError.toString());
        admobLoadCallback.onFailure(DorlebexAdMobAdapter.getAdError(dorlebexError));
    }

    @Override
    public void onAdFailedToShow(DorlebexError dorlebexError) {

        Log.d(DorlebexAdMobAdapter.TAG, "Banner onAdFailedToShow " + dorlebexError.toString());
        // A show failure is reported through the load callback, in the same way as a load failure.
        admobLoadCallback.onFailure(DorlebexAdMobAdapter.getAdError(dorlebexError));
    }

    @Override
    public void onAdImpression() {

        Log.d(DorlebexAdMobAdapter.TAG, "Banner onAdImpression");
        admobShowCallback.reportAdImpression();

    }

    @Override
    public void onAdLoaded() {

        Log.d(DorlebexAdMobAdapter.TAG, "Banner onAdLoaded");
        // onSuccess returns the callback used for every later show event, so it has to run before
        // onAdShown, onAdImpression or onAdClosed.
        admobShowCallback = admobLoadCallback.onSuccess(this);

    }

    @Override
    public void onAdShown() {

        Log.d(DorlebexAdMobAdapter.TAG, "Banner onAdShown");
        admobShowCallback.onAdOpened();
    }
}
