// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): what a rewarded ad load is given.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) { super(context, serverParameters); }
}
