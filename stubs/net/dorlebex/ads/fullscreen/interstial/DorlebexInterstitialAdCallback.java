// Stand-in for the ad SDK's (dorlebex) interstitial ad callback.
package net.dorlebex.ads.fullscreen.interstial;

import net.dorlebex.sdk.DorlebexError;

public interface DorlebexInterstitialAdCallback {
    void onAdClosed(DorlebexInterstitialAd ad);
    void onAdFailedToLoad(DorlebexError error);
    void onAdFailedToShow(DorlebexInterstitialAd ad, DorlebexError error);
    void onAdImpression(DorlebexInterstitialAd ad);
    void onAdLoaded(DorlebexInterstitialAd ad);
    void onAdShown(DorlebexInterstitialAd ad);
}
