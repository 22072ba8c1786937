package com.valdelix.hladvertisement.ironsource;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;

/**
 * Owns one full-screen RelativeLayout overlay and at most one banner view inside it; m_adView is
 * non-null only between show and hide.
 */
public final class IronSourceBannerController
{
	// Constants
	public final static String LOG_PREFIX = "[IronSource] [BannerController]";

	// Variables c'tor
	private final ISBannerSize m_size;
	private final RelativeLayout.LayoutParams m_adViewLayout;
	private final String m_listenerName;

	// Variables
	private RelativeLayout m_contentView;
	private IronSourceBannerLayout m_adView;


	public IronSourceBannerController(final ISBannerSize size,
	                                  final boolean isPlacedAtBottom,
	                                  final float widthDip,
	                                  final float heightDip,
	                                  final String listenerName)
	{
		m_size = size;
		// Layout params are computed once and reused for every banner view created by show.
		m_adViewLayout = AdvertisementUtility.GetRelativeLayoutParams(isPlacedAtBottom, widthDip, heightDip);
		m_listenerName = listenerName;
		// The overlay is attached when the controller is built, hidden, long before any banner is
		// shown.
		createContentView();
	}


	private void createAdView(final String bannerPlacement)
	{
		try
		{
			// Get activity
			final ActivityCore activity = HLUnityCore.Instance().GetActivity();

			// Create the ironSource banner ad view object
			m_adView = new IronSourceBannerLayout(activity, m_size);

			// Set the listener for the ad view
			m_adView.setLevelPlayBannerListener(new BannerListener(m_listenerName));

			// Set the layout params
			m_adView.setLayoutParams(m_adViewLayout);
			// Stays hidden until the UI thread attaches it, which then makes the overlay and
			// banner visible.
			m_adView.setVisibility(View.GONE);
			final IronSourceBannerLayout adView = m_adView;

			// Attach and load the banner on the UI thread
			AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, activity, new Runnable()
			{
				@Override
				public void run()
				{
					m_contentView.setVisibility(View.VISIBLE);
					adView.setVisibility(View.VISIBLE);

					// Added before loading, so the banner is already in the hierarchy when the SDK
					// fills it.
					m_contentView.addView(adView);

					// Load the banner with the placement if one is given
					if(bannerPlacement != null)
					{
						IronSource.loadBanner(adView, bannerPlacement);
					}
					else
					{
						IronSource.loadBanner(adView);
					}
				}
			});
		}
		catch(Exception e)
		{
			// On failure m_adView may still be set, and then show ignores later calls until hide
			// runs.
			HLOutput.LogError(LOG_PREFIX, "Failed to create an ad view: " + e);
		}
	}


	private void createContentView()
	{
		final Activity activity = HLUnityCore.Instance().GetActivity();
		m_contentView = new RelativeLayout(activity);
		m_contentView.setVisibility(View.GONE);

		// Add content view to the top most added view in the native application
		AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, activity, new Runnable()
		{
			@Override
			public void run()
			{
				RelativeLayout.LayoutParams contentLayout =
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				                                        ViewGroup.LayoutParams.MATCH_PARENT);

				// Runs asynchronously, so m_contentView may not be attached yet when the
				// constructor returns.
				activity.addContentView(m_contentView, contentLayout);
			}
		});
	}


	public void show(final String bannerPlacement)
	{
		// Ignore if we are already showing
		if(m_adView != null)
		{
			return;
		}

		// Create the ad view
		createAdView(bannerPlacement);
		// Sent right after the UI work is queued, not after the banner loads or appears.
		UnityPlayer.UnitySendMessage(m_listenerName, "OnShown", "");
	}


	public boolean isShown()
	{
		if(m_contentView == null)
		{
			return false;
		}
		else if(m_adView == null)
		{
			return false;
		}
		else
		{
			// Both views must be visible; the visibility changes happen on the UI thread, so this
			// can lag behind show.
			return m_contentView.getVisibility() == View.VISIBLE &&
			       m_adView.getVisibility() == View.VISIBLE;
		}
	}


	public void hide()
	{
		// Make sure we have valid ad view
		if(m_contentView == null)
		{
			return;
		}
		else if(m_adView == null)
		{
			return;
		}

		// Get the activity
		final Activity activity = HLUnityCore.Instance().GetActivity();
		final RelativeLayout contentView = m_contentView;
		final IronSourceBannerLayout adView = m_adView;

		// Clearing this now lets a later show create a new banner view before the queued
		// teardown below runs.
		m_adView = null;
		AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, activity, new Runnable()
		{
			@Override
			public void run()
			{
				// Reset the layout of content
				contentView.setVisibility(View.GONE);

				// Remove the ad view
				contentView.removeView(adView);

				// The listener is detached before destroying, so no callback reaches Unity for a
				// destroyed banner.
				adView.setVisibility(View.GONE);

				// Remove listener and destroy banner
				adView.setLevelPlayBannerListener(null);
				IronSource.destroyBanner(adView);

				UnityPlayer.UnitySendMessage(m_listenerName, "OnHidden", "");
			}
		});
	}


	/**
	 * hide only queues its teardown, on the views it captured, so this may null the fields first.
	 */
	public void clear()
	{
		// Hide it first
		hide();

		// Clear the content view
		if(m_contentView != null)
		{
			final RelativeLayout contentView = m_contentView;
			AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, HLUnityCore.Instance().GetActivity(), new Runnable()
			{
				@Override
				public void run()
				{
					contentView.removeAllViews();
					final ViewGroup parent = (ViewGroup)contentView.getParent();
					if(parent != null)
					{
						parent.removeView(contentView);
					}
				}
			});
			m_contentView = null;
		}

		// Clear the ad view
		if(m_adView != null)
		{
			m_adView = null;
		}
	}


	private static final class BannerListener implements LevelPlayBannerListener
	{
		// Constants fields
		private final String m_listenerName;


		public BannerListener(final String listenerName)
		{
			m_listenerName = listenerName;
		}


		@Override
		public void onAdLoaded(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Loaded.");
			// adInfo.getAdNetwork() is the only payload, as one field.
			final String loadSuccessData = String.format("%s", adInfo.getAdNetwork());
			UnityPlayer.UnitySendMessage(m_listenerName, "OnLoaded", loadSuccessData);

			final Double revenue = adInfo.getRevenue();
			// A null or zero revenue sends no OnRevenue. Payload example: "0.002|BID|network".
			if(revenue != null && revenue != 0)
			{
				final String revenueData = String.format("%s|%s|%s", revenue, adInfo.getPrecision(), adInfo.getAdNetwork());
				UnityPlayer.UnitySendMessage(m_listenerName, "OnRevenue", revenueData);
			}
		}


		@Override
		public void onAdLoadFailed(IronSourceError ironSourceError)
		{
			final int errorCode = ironSourceError.getErrorCode();
			// Code 520 still reaches Unity; only the error log is skipped.
			if(errorCode != 520)
			{
				// Error code 520 is not logged
				final String errorLog = String.format("Load failed with error %s.", ironSourceError.toString());
				AdvertisementUtility.LogError(LOG_PREFIX, errorLog);
			}

			// Handle error appropriately
			final String loadFailedData = String.format("%s|%s", ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
			UnityPlayer.UnitySendMessage(m_listenerName, "OnLoadFailed", loadFailedData);
		}


		@Override
		public void onAdClicked(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Clicked.");
			UnityPlayer.UnitySendMessage(m_listenerName, "OnClicked", "");
		}


		@Override
		public void onAdScreenPresented(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Presented.");
		}


		@Override
		public void onAdScreenDismissed(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Dismissed.");
		}


		@Override
		public void onAdLeftApplication(AdInfo adInfo)
		{
			AdvertisementUtility.Log(LOG_PREFIX, "Left app.");
		}
	}
}
