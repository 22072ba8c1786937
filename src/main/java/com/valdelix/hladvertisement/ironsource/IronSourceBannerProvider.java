/*
 * Keeps at most one banner controller per supported banner size and routes Unity's create, show,
 * query, hide and shutdown calls to it. Each entry point maps Unity's integer format to an
 * ISBannerSize and looks up the static map by that size's description. Unknown formats are logged
 * and ignored, and calls for a banner that was never created do nothing. A banner must be created
 * before Show, IsShown or Hide has any effect, and Shutdown empties the map so each format can be
 * created again.
 */
package com.valdelix.hladvertisement.ironsource;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.ironsource.mediationsdk.ISBannerSize;

import java.util.HashMap;
import java.util.Map;

public final class IronSourceBannerProvider
{
	// Constants
	public final static  String LOG_PREFIX = "[IronSource] [BannerProvider]";

	// Variables c'tor
	private static final Map<String, IronSourceBannerController> s_bannerControllerList =
			new HashMap<String, IronSourceBannerController>();


	/**
	 * Maps Unity's format code 0 to BANNER and 1 to RECTANGLE. Any other value returns null, which
	 * every caller treats as an unsupported format.
	 */
	private static ISBannerSize toISBannerFormat(final int bannerFormat)
	{
		switch(bannerFormat)
		{
			case 0:
			{
				return ISBannerSize.BANNER;
			}

			case 1:
			{
				return ISBannerSize.RECTANGLE;
			}

			default:
			{
				return null;
			}
		}
	}


	public static void Unity_CreateBannerAd(final int bannerFormat,
	                                        final boolean isPlacedAtBottom,
	                                        final float widthDip,
	                                        final float heightDip,
	                                        final String listenerName)
	{
		// Convert to ironSource value
		final ISBannerSize isBannerSize = toISBannerFormat(bannerFormat);
		if(isBannerSize == null)
		{
			AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
			return;
		}

		// Check if we already created it
		final String bannerId = isBannerSize.getDescription();
		// A second create for the same format is refused and logged, so the first controller keeps
		// its placement, size and listener name.
		if(s_bannerControllerList.get(bannerId) != null)
		{
			AdvertisementUtility.LogError(LOG_PREFIX, "Banner with id: " + bannerId + " already initialised. ");
			return;
		}

		// Store ironSource ads
		IronSourceBannerController bannerController =
				new IronSourceBannerController(isBannerSize,
				                              isPlacedAtBottom,
				                              widthDip,
				                              heightDip,
				                              listenerName);
		
		// The controller's constructor has already queued its hidden content view onto the
		// activity, so that view exists from here on, even before any Show.
		s_bannerControllerList.put(bannerId, bannerController);
	}


	public static void Unity_Show(final int bannerFormat, final String bannerPlacement)
	{
		// Validate banner
		final ISBannerSize bannerSize = toISBannerFormat(bannerFormat);
		if(bannerSize == null)
		{
			AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
			return;
		}

		// Validate banner controller
		final String bannerId = bannerSize.getDescription();
		final IronSourceBannerController bannerController = s_bannerControllerList.get(bannerId);
		// A format that is supported but was never created returns silently, without the error log
		// that unsupported formats get.
		if(bannerController == null)
		{
			return;
		}

		// Show the ad
		bannerController.show(bannerPlacement);
	}


	/**
	 * Returns false for unknown formats and for banners never created; otherwise the controller
	 * reports true only when both its content view and its ad view exist and are visible.
	 */
	public static boolean Unity_IsShown(final int bannerFormat)
	{
		// Validate banner
		final ISBannerSize bannerSize = toISBannerFormat(bannerFormat);
		if(bannerSize == null)
		{
			AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
			return false;
		}

		// Validate banner controller
		final String bannerId = bannerSize.getDescription();
		final IronSourceBannerController bannerController = s_bannerControllerList.get(bannerId);
		if(bannerController == null)
		{
			return false;
		}

		// Get shown state
		return bannerController.isShown();
	}


	public static void Unity_Hide(final int bannerFormat)
	{
		// Validate banner
		final ISBannerSize bannerSize = toISBannerFormat(bannerFormat);
		if(bannerSize == null)
		{
			AdvertisementUtility.LogError(LOG_PREFIX, "Unsupported ad format: " + bannerFormat + ".");
			return;
		}

		// Validate banner controller
		final String bannerId = bannerSize.getDescription();
		final IronSourceBannerController bannerController = s_bannerControllerList.get(bannerId);
		if(bannerController == null)
		{
			return;
		}

		// Hide the ad
		bannerController.hide();
	}


	/**
	 * Each clear queues view removal on the UI thread. The map is emptied only after the loop,
	 * because removing entries while iterating values() would throw
	 * ConcurrentModificationException.
	 */
	public static void Unity_Shutdown()
	{
		// Clear ad view controllers
		for(IronSourceBannerController bannerController : s_bannerControllerList.values())
		{
			bannerController.clear();
		}

		// Get rid of it in map
		s_bannerControllerList.clear();
	}
}
