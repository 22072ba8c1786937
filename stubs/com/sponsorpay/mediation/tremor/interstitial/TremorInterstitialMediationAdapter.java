// Stand-in for the SponsorPay (Fyber) mediation SDK (retired, not served): the Tremor interstitial adapter.
package com.sponsorpay.mediation.tremor.interstitial;

public class TremorInterstitialMediationAdapter {
}
