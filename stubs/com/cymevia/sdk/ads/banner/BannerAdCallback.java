// Stand-in for the ad SDK's (cymevia) banner callback.
package com.cymevia.sdk.ads.banner;

import com.cymevia.sdk.KPError;

public interface BannerAdCallback {
    void onAdClosed();
    void onAdFailedToLoad(KPError error);
    void onAdFailedToShow(KPError error);
    void onAdImpression();
    void onAdLoaded();
    void onAdShown();
}
