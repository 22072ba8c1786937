// Stand-in for the SponsorPay (Fyber) mediation SDK (retired, not served): the Tremor video adapter.
package com.sponsorpay.mediation.tremor.mbe;

public class TremorVideoMediationAdapter {
}
