// Stand-in for the ad SDK's (cymevia) full-screen ad callback.
package com.cymevia.sdk.ads;

import com.cymevia.sdk.KPError;

public interface KPAdCallback<T> {
    void onAdClosed(T ad);
    void onAdFailedToLoad(KPError error);
    void onAdFailedToShow(T ad, KPError error);
    void onAdImpression(T ad);
    void onAdLoaded(T ad);
    void onAdShown(T ad);
    default void onRewardReceived(T ad) {}
}
