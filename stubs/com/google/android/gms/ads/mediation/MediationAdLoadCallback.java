// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): the load answer; a success hands back the callback for the shown ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);
    void onFailure(AdError error);
}
