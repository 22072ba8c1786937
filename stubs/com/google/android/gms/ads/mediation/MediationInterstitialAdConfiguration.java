// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): what a interstitial ad load is given.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Context context, Bundle serverParameters) { super(context, serverParameters); }
}
