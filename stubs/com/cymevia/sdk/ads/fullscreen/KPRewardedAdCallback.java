// Stand-in for the ad SDK's (cymevia) rewarded ad callback.
package com.cymevia.sdk.ads.fullscreen;

import com.cymevia.sdk.ads.KPAdCallback;

public interface KPRewardedAdCallback<T> extends KPAdCallback<T> {
    void onRewardReceived(T ad);
}
