// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): the shown ad's events.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();
    void onAdClosed();
    void reportAdImpression();
}
