/*
 * Stores and fetches the Tremor interstitial and video mediation adapters in the shared mediation
 * configuration. They sit under the adapter name Tremor, with one key per adapter type. Each
 * setter writes into the map returned for that name, and the matching getter reads it back, typed
 * by the class it passes.
 */
package com.sponsorpay.mediation.tremor.helper;

import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.tremor.interstitial.TremorInterstitialMediationAdapter;
import com.sponsorpay.mediation.tremor.mbe.TremorVideoMediationAdapter;

public class TremorAdapterHelper {

	/**
	 * These keys pair each setter with its getter, so changing one of them stops lookup of
	 * adapters stored under the old key.
	 */
	private final static String TREMOR_INTERSTITIALS_ADAPTER = "TremorInterstitialsAdapter";
	private final static String TREMOR_VIDEO_ADAPTER = "TremorVideoAdapter";

	public static TremorInterstitialMediationAdapter getTremorInterstitialMediationAdapter() {
		return SPMediationConfigurator.getConfiguration(getName(), TREMOR_INTERSTITIALS_ADAPTER,
													TremorInterstitialMediationAdapter.class);
	}

	public static TremorVideoMediationAdapter getTremorVideoMediationAdapter(){
		return SPMediationConfigurator.getConfiguration(getName(), TREMOR_VIDEO_ADAPTER,
				TremorVideoMediationAdapter.class);
	}

	private static String getName(){
		return "Tremor";
	}

	public static void setTremorInterstitialMediationAdapter(TremorInterstitialMediationAdapter mediationAdapter){
		SPMediationConfigurator.INSTANCE.getConfigurationForAdapter(getName())
				.put(TREMOR_INTERSTITIALS_ADAPTER, mediationAdapter);
	}

	public static void setTremorVideoMediationAdapter(TremorVideoMediationAdapter mediationAdapter){
		SPMediationConfigurator.INSTANCE.getConfigurationForAdapter(getName())
				.put(TREMOR_VIDEO_ADAPTER, mediationAdapter);
	}
}
