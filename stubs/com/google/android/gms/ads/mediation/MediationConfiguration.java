// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): one network's configuration.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
