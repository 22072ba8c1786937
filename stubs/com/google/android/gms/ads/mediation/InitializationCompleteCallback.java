// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): the adapter's init answer.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
