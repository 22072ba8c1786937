/*
 * Initialises the ironSource ad quality SDK from Unity, using the current Unity activity and the
 * given app key. Test mode follows HLAdvertisement's ad-SDK logging flag. The init listener only
 * writes to the log, so Unity is never told whether initialisation succeeded.
 */
package com.valdelix.hladvertisement.ironsource;

import android.app.Activity;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.HLAdvertisement;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.unity3d.player.UnityPlayer;

/**
 * This class shares its simple name with the SDK's IronSourceAdQuality, so the initialise call
 * below has to name the SDK class by its full package.
 */
public final class IronSourceAdQuality
{
	public static final String LOG_PREFIX = "[IronSource] [AdQuality]";
	
	public static void Unity_InitialiseAdQuality(final String appKey)
	{
		// Create an initialisation listener
		final boolean isTestMode = HLAdvertisement.IsAdSdkLoggingEnabled();
		final ISAdQualityInitListener initListener = new ISAdQualityInitListener()
		{
			@Override
			public void adQualitySdkInitSuccess()
			{
				AdvertisementUtility.Log(LOG_PREFIX, "adQualitySdkInitSuccess.");
			}
			
			@Override
			public void adQualitySdkInitFailed(ISAdQualityInitError error, String message)
			{
				AdvertisementUtility.LogError(LOG_PREFIX, "adQualitySdkInitFailed " + error + " message: " + message);
			}
		};
		
		// Build configuration for adquality
		final ISAdQualityConfig.Builder configBuilder = new ISAdQualityConfig.Builder();
		// Test mode is on exactly when ad-SDK logging is enabled, so builds with verbose ad
		// logging also run ad quality in test mode.
		configBuilder.setTestMode(isTestMode);
		configBuilder.setAdQualityInitListener(initListener);
		
		final ISAdQualityConfig adQualityConfig = configBuilder.build();
		
		// Get activity
		final Activity activity = UnityPlayer.currentActivity;
		
		// Fire initialise on AdQuality
		com.ironsource.adqualitysdk.sdk.IronSourceAdQuality.getInstance().initialize(activity, appKey, adQualityConfig);
	}
}
