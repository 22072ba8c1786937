// Stand-in for ironSource's older mediation SDK (an ad service, not served): what an adapter tells it of an interstitial.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialSmashListener {
    void onInterstitialInitSuccess();
    void onInterstitialInitFailed(IronSourceError error);
    void onInterstitialAdReady();
    void onInterstitialAdLoadFailed(IronSourceError error);
    void onInterstitialAdOpened();
    void onInterstitialAdShowSucceeded();
    void onInterstitialAdShowFailed(IronSourceError error);
    void onInterstitialAdClosed();
    void onInterstitialAdClicked();
}
