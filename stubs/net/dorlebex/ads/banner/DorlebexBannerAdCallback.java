// Stand-in for the ad SDK's (dorlebex) banner callback.
package net.dorlebex.ads.banner;

import net.dorlebex.sdk.DorlebexError;

public interface DorlebexBannerAdCallback {
    void onAdClosed();
    void onAdFailedToLoad(DorlebexError error);
    void onAdFailedToShow(DorlebexError error);
    void onAdImpression();
    void onAdLoaded();
    void onAdShown();
}
