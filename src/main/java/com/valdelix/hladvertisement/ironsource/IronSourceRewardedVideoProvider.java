/*
 * Drives ironSource rewarded videos from Unity and relays their lifecycle to one Unity object.
 * Unity_SetListenerName installs a RewardedVideoListener whose callbacks log and send OnLoaded,
 * OnShown, OnHidden, OnReceivedReward, OnRevenue, OnError and OnClicked. Unity_Clear detaches that
 * listener. No method here requests a load: availability arrives through the SDK's onAdAvailable
 * callback. Show uses the default placement for a null or empty name.
 */
package com.valdelix.hladvertisement.ironsource;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.CoreUtilities;

public final class IronSourceRewardedVideoProvider
{
	// Constants
	public static final String LOG_PREFIX = "[IronSource] [RewardedVideo]";


	public static void Unity_SetListenerName(final String listenerName)
	{
		// This replaces any earlier listener, so only the most recent name receives events.
		IronSource.setLevelPlayRewardedVideoListener(new RewardedVideoListener(listenerName));
	}


	public static void Unity_Clear()
	{
		// Just reset to avoid garbage-in
		IronSource.setLevelPlayRewardedVideoListener(null);
	}


	public static void Unity_Show(final String placement)
	{
		// Show rewarded video with placement
		if(CoreUtilities.IsNullOrEmpty(placement))
		{
			IronSource.showRewardedVideo();
		}
		else
		{
			IronSource.showRewardedVideo(placement);
		}
	}


	/**
	 * A capped placement gives false before availability is even asked. An empty string is checked
	 * for capping rather than treated as the default placement.
	 */
	public static boolean Unity_IsAvailable(final String placement)
	{
		// Check if placement is capped
		if(placement != null)
		{
			if(IronSource.isRewardedVideoPlacementCapped(placement))
			{
				return false;
			}
		}

		return IronSource.isRewardedVideoAvailable();
	}


	private static final class RewardedVideoListener implements LevelPlayRewardedVideoListener
	{
		// Constants c'tor
		private final String m_listenerName;


		public RewardedVideoListener(final String listenerName)
		{
			m_listenerName = listenerName;
		}


		private void SafeUnitySendMessage(final String eventName, final String message)
		{
			if(m_listenerName == null || m_listenerName.equals(""))
			{
				return;
			}

			UnityPlayer.UnitySendMessage(m_listenerName, eventName, message);
		}


		@Override
		public void onAdAvailable(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Rewarded video availability changed to available.");
			SafeUnitySendMessage("OnLoaded", String.format("%s", adInfo.getAdNetwork()));
		}


		/**
		 * Losing availability is only logged. Unity gets no message, so it learns of the change
		 * only by calling Unity_IsAvailable.
		 */
		@Override
		public void onAdUnavailable()
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Rewarded video availability changed to unavailable.");
		}


		@Override
		public void onAdOpened(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Rewarded video opened.");
			SafeUnitySendMessage("OnShown", "");
		}


		@Override
		public void onAdClosed(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Rewarded video closed.");
			SafeUnitySendMessage("OnHidden", "");
		}


		@Override
		public void onAdRewarded(Placement placement, AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, String.format("Rewarded video rewarded with placement %s.", placement));
			// The placement is only logged; Unity always receives a fixed "true".
			SafeUnitySendMessage("OnReceivedReward", "true");

			final Double revenue = adInfo.getRevenue();
			// A null or zero revenue sends no OnRevenue message.
			if(revenue != null && revenue != 0)
			{
				// The payload is revenue, precision and network; for example, revenue 0.01 with
				// precision BID gives "0.01|BID|network".
				SafeUnitySendMessage("OnRevenue", String.format("%s|%s|%s", revenue,
				                                                adInfo.getPrecision(),
				                                                adInfo.getAdNetwork()));
			}
		}


		@Override
		public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo)
		{
			// Log the error
			final String reason = String.format("Rewarded video show failed with error %s.", ironSourceError.toString());
			AdvertisementUtility.LogError(LOG_PREFIX, reason);

			// The payload is code|message, without the type prefix that interstitial errors carry.
			SafeUnitySendMessage("OnError", String.format("%s|%s", ironSourceError.getErrorCode(), ironSourceError.getErrorMessage()));
		}


		@Override
		public void onAdClicked(Placement placement, AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, String.format("Rewarded video clicked with placement %s.", placement));
			SafeUnitySendMessage("OnClicked", "");
		}
	}
}
