package com.valdelix.hladvertisement.ironsource;

import android.app.Activity;

import com.valdelix.hladvertisement.HLAdvertisement;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * Class to manage the ad mediation for IronSource.
 * <p>
 *     This class has methods that's modifying the internal state or is directly executed
 *     from the Unity-side of things.
 * </p>
 */
public final class IronSourceAdMediator
{
	public static final String LOG_PREFIX = "[IronSource]";

	// Variables
	private static String s_listenerName;


	/**
	 * Must be called before Unity_Initialise, which hands this name to the impression listener and
	 * the init-complete message; a later change only affects the init-complete message.
	 */
	public static void Unity_SetListenerName(final String listenerName)
	{
		s_listenerName = listenerName;
	}


	/**
	 * Only the ad units whose flag is true are passed to init, so with all three false an empty
	 * array is passed.
	 */
	public static void Unity_Initialise(final String appKey,
	                                    final boolean useRewardedVideo,
	                                    final boolean useInterstitial,
	                                    final boolean useBanner)
	{
		// Convert ad units from boolean to enum
		final ArrayList<IronSource.AD_UNIT> adUnits = new ArrayList<>();
		if(useRewardedVideo)
		{
			adUnits.add(IronSource.AD_UNIT.REWARDED_VIDEO);
		}
		if(useInterstitial)
		{
			adUnits.add(IronSource.AD_UNIT.INTERSTITIAL);
		}
		if(useBanner)
		{
			adUnits.add(IronSource.AD_UNIT.BANNER);
		}

		// Get activity
		final Activity activity = UnityPlayer.currentActivity;

		// Validate integration and enable logging
		if(HLAdvertisement.IsAdSdkLoggingEnabled())
		{
			// Integration checks and adapter debug output run only when SDK logging is enabled.
			IntegrationHelper.validateIntegration(activity);
			IronSource.setAdaptersDebug(true);
		}

		// Convert the ad unit list to an array
		final IronSource.AD_UNIT[] adUnitsEnum = new IronSource.AD_UNIT[adUnits.size()];
		adUnits.toArray(adUnitsEnum);

		// Forward impression data to Unity
		IronSource.addImpressionDataListener(new IronSourceImpressionDataListener(s_listenerName));

		// Initialise ironSource and notify Unity when finished
		IronSource.init(activity, appKey, new InitializationListener()
		{
			@Override
			public void onInitializationComplete()
			{
				// Reads s_listenerName when init completes, not when init was called.
				UnityPlayer.UnitySendMessage(s_listenerName, "OnInitialisationFinished", "");
			}
		}, adUnitsEnum);
	}


	public static void Unity_SetConsent(final boolean isConsented)
	{
		IronSource.setConsent(isConsented);
	}
}
