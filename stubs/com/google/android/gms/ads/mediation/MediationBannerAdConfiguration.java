// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): what a banner ad load is given.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    public MediationBannerAdConfiguration(Context context, Bundle serverParameters) { super(context, serverParameters); }
}
