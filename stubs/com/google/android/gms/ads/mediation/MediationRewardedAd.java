// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): a loaded rewarded ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
