// Stand-in for the ad SDK's (dorlebex) rewarded ad callback.
package net.dorlebex.ads.fullscreen.rewarded;

import net.dorlebex.sdk.DorlebexError;

public interface DorlebexRewardedAdCallback {
    void onAdClosed(DorlebexRewardedAd ad);
    void onAdFailedToLoad(DorlebexError error);
    void onAdFailedToShow(DorlebexRewardedAd ad, DorlebexError error);
    void onAdImpression(DorlebexRewardedAd ad);
    void onAdLoaded(DorlebexRewardedAd ad);
    void onAdShown(DorlebexRewardedAd ad);
    void onRewardReceived(DorlebexRewardedAd ad);
}
