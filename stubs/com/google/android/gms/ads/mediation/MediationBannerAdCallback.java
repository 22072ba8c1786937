// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): a banner's events.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
