/*
 * Drives ironSource interstitials from Unity through static calls and reports their events back
 * through one registered listener. Unity_SetListenerName installs an InterstitialListener tagged
 * "Standard" that turns SDK callbacks into Unity messages, and Unity_Clear removes it. Load
 * requests an ad only when none is ready. Show falls back to the default placement for a null or
 * empty name, and IsAvailable checks placement capping before readiness.
 */
package com.valdelix.hladvertisement.ironsource;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.CoreUtilities;

public final class IronSourceInterstitialProvider
{
	// Constants
	public static final String LOG_PREFIX = "[IronSource] [Interstitial]";


	public static void Unity_SetListenerName(final String listenerName)
	{
		// Each call replaces the SDK's listener, so only the latest Unity object receives events.
		// The "Standard" tag is prefixed to most payloads.
		IronSource.setLevelPlayInterstitialListener(new InterstitialListener("Standard", listenerName));
	}


	public static void Unity_Clear()
	{
		IronSource.setLevelPlayInterstitialListener(null);
	}


	/**
	 * Passing null skips the capping check, so any ready interstitial stops a new load whatever
	 * its placements' caps are.
	 */
	public static void Unity_Load()
	{
		// Check if it's available
		if(Unity_IsAvailable(null))
		{
			// No need to load
			return;
		}

		// Load the interstitial
		IronSource.loadInterstitial();
	}


	public static void Unity_Show(final String placement)
	{
		// Show interstitial with placement
		if(CoreUtilities.IsNullOrEmpty(placement))
		{
			IronSource.showInterstitial();
		}
		else
		{
			IronSource.showInterstitial(placement);
		}
	}


	/**
	 * A capped placement reports false even when an ad is ready, and a null placement checks
	 * readiness only. Unlike Unity_Show, this method passes an empty placement to the cap check as
	 * it is, rather than treating it as the default.
	 */
	public static boolean Unity_IsAvailable(final String placement)
	{
		// Check if the placement is capped
		if(placement != null)
		{
			if(IronSource.isInterstitialPlacementCapped(placement))
			{
				return false;
			}
		}

		return IronSource.isInterstitialReady();
	}


	private static final class InterstitialListener implements LevelPlayInterstitialListener
	{
		// Constants c'tor
		private final String m_type;
		private final String m_listenerName;


		public InterstitialListener(final String type, final String listenerName)
		{
			m_type = type;
			m_listenerName = listenerName;
		}


		/**
		 * Drops the message when no listener name is set, so callbacks arriving before
		 * registration with an empty name send nothing to Unity.
		 */
		private void SafeUnitySendMessage(final String eventName, final String message)
		{
			if(m_listenerName == null || m_listenerName.equals(""))
			{
				return;
			}

			UnityPlayer.UnitySendMessage(m_listenerName, eventName, message);
		}


		@Override
		public void onAdReady(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Interstitial availability changed to available.");
			// The payload is type and network, for example "Standard|network".
			SafeUnitySendMessage("OnLoaded", String.format("%s|%s", m_type, adInfo.getAdNetwork()));
		}


		@Override
		public void onAdOpened(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Interstitial opened.");
			SafeUnitySendMessage("OnShown", m_type);
		}


		@Override
		public void onAdClosed(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Interstitial closed.");
			SafeUnitySendMessage("OnHidden", m_type);
			// Revenue is reported on close as type, revenue, precision and network, for example
			// "Standard|0.002|BID|network". No null or zero check applies on this path.
			SafeUnitySendMessage("OnInterstitialRevenue", String.format("%s|%s|%s|%s", m_type,
			                                                            adInfo.getRevenue(),
			                                                            adInfo.getPrecision(),
			                                                            adInfo.getAdNetwork()));
		}


		@Override
		public void onAdShowSucceeded(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Interstitial show succeeded.");
		}


		@Override
		public void onAdLoadFailed(IronSourceError ironSourceError)
		{
			final int errorCode = ironSourceError.getErrorCode();
			// Only the log line depends on the code. OnInterstitialLoadFailed below goes out for
			// every error, as type|code|message.
			if(errorCode != 520)
			{
				// Error code 520 is not logged
				final String errorLog = String.format("Interstitial load failed with error %s.", ironSourceError.toString());
				AdvertisementUtility.LogError(LOG_PREFIX, errorLog);
			}
			
			// Handle error appropriately
			final String loadFailedData = String.format("%s|%s|%s", m_type,
			                                            ironSourceError.getErrorCode(),
			                                            ironSourceError.getErrorMessage());

			SafeUnitySendMessage("OnInterstitialLoadFailed", loadFailedData);
		}


		@Override
		public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo)
		{
			// Log the error
			final String reason = String.format("Interstitial show failed with error %s.", ironSourceError.toString());
			AdvertisementUtility.LogError(LOG_PREFIX, reason);

			// Handle appropriately
			final String loadFailedData = String.format("%s|%s|%s", m_type,
			                                            ironSourceError.getErrorCode(),
			                                            ironSourceError.getErrorMessage());

			// Show failures use a separate event name from load failures, with the same
			// type|code|message layout.
			SafeUnitySendMessage("OnInterstitialError", loadFailedData);
		}


		@Override
		public void onAdClicked(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Interstitial clicked.");
			SafeUnitySendMessage("OnClicked", m_type);
		}
	}
}
