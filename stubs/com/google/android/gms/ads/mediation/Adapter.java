// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): the base of a mediation adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.VersionInfo;

import java.util.List;

public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();
    public abstract VersionInfo getVersionInfo();
    public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations);
    public void loadBannerAd(MediationBannerAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {}
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {}
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {}
}
