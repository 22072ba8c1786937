package com.alsatec.dev.sonicdash.plugin.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.calvotor.gamelib.DebugLogType;
import com.calvotor.gamelib.SLGlobal;

import java.util.Map;

/**
 * Burstly adaptor that serves fullscreen interstitials from one fixed Flurry ad space.
 */
public class FlurryAdaptor implements IBurstlyAdaptor
{
	public static final String FLURRY_AD_SPACE = "INTERSTITIAL_MAIN_VC";
	public static final String FEATURE_PRECACHE = "precacheInterstitial";
	
	/**
	 * The listener that is notified of activity with this adaptor
	 */
	private IBurstlyAdaptorListener m_listener;
	/**
	 * The context used to fetch and display the Flurry ads.
	 */
	private Context m_context = null;
	
	/**
	 * This variable is set to true when our lifecycle method resume() is called or a transaction
	 * starts. It will be set to false when our lifecycle methods pause() or stop() are called.
	 * A precached ad is only shown while this is true.
	 */
	private boolean m_isLCRunning = true;
	
	private boolean m_adFetched = false;
	
	private FrameLayout m_frameLayout;
	
	private final String m_networkName; 
	
	@Override
	public void setAdaptorListener(IBurstlyAdaptorListener listener)
	{
		m_listener = listener;
	}
	
	public FlurryAdaptor(String name, Context context)
	{
		m_networkName = name;
		m_context = context;
	}
	
	@Override
	public BurstlyAdType getAdType()
	{
		return BurstlyAdType.INTERSTITIAL_AD_TYPE;
	}

	@Override
	public String getNetworkName()
	{
		return m_networkName;
	}

	@Override
	public View precacheAd()
	{
		// Not supported.
		return null;
	}
	
	@Override
	public void endTransaction(TransactionCode code)
	{
		// nothing to do here.
	}
	
	@Override
	public void resume()
	{
		m_isLCRunning = true;
	}

	@Override
	public void pause()
	{
		m_isLCRunning = false;
	}
	
	@Override
	public void stop()
	{
		m_isLCRunning = false;		
	}
	
	@Override
	public void destroy()
	{
		
	}
	
	@Override
	public boolean supports(String capability)
	{
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "FlurryAdaptor.supports("+capability+")");
		// Only the precache capability is reported, so interstitials go through
		// precacheInterstitialAd and showPrecachedInterstitialAd rather than precacheAd.
		return FEATURE_PRECACHE.equals(capability);
	}

	@Override
	public void startViewSession()
	{
		
	}

	@Override
	public void endViewSession()
	{
		
	}
	
	/**
	 * Asks Flurry to fetch a fullscreen ad, unless one has already been fetched.
	 */
	@Override
	public void precacheInterstitialAd()
	{
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "FlurryAdaptor.precacheInterstitialAd()");
		if(!m_adFetched)
			FlurryAds.fetchAd(m_context, FLURRY_AD_SPACE, m_frameLayout, FlurryAdSize.FULLSCREEN);
	}
	
	/**
	 * Displays the fetched ad if one is available and the lifecycle is running.
	 */
	@Override
	public void showPrecachedInterstitialAd()
	{
		// A fetched ad stays cached while paused or stopped and is shown on a later call once
		// resume() or a new transaction sets the flag again.
		if(m_isLCRunning && m_adFetched)
		{
			FlurryAds.displayAd(m_context, FLURRY_AD_SPACE, m_frameLayout);
			// Cleared after display so the same fetched ad is not shown twice and the next
			// precache call fetches a new one.
			m_adFetched = false;
		}
	}

	@Override
	public View getNewAd()
	{
		if(!m_adFetched)
			precacheInterstitialAd();
		
		// Always returns null; the ad is displayed by Flurry in its own fullscreen view, not
		// returned as a View.
		return null;
	}

	@Override
	public void startTransaction(Map<String, ?> parameters)
			throws IllegalArgumentException
	{
		m_isLCRunning = true;
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "Starting transaction with Flurry");
		
		// A new layout is made for every transaction; fetch and display both pass this field, so
		// precaching before the first transaction passes null.
		m_frameLayout = new FrameLayout(m_context);
        
        // Ads are initialized and the listener registered per transaction, so fetch results reach
        // this adaptor only after startTransaction has run.
        FlurryAds.initializeAds(m_context);
        FlurryAds.setAdListener(m_adListener);
        SLGlobal.DebugLog(DebugLogType.Log_Ads, "Flurry initialized");
	}

	/**
	 * Flurry ad events drive the Burstly listener; assumes setAdaptorListener ran before any ad
	 * event arrives, since m_listener is dereferenced without a null check.
	 */
	private FlurryAdListener m_adListener = new FlurryAdListener()
	{
		@Override
		public void onVideoCompleted(String spaceName)
		{
			/** No need to implement. **/		
		}
		
		@Override
		public void onApplicationExit(String spaceName)
		{
			/** No need to implement. **/		
		}
		
		@Override
		public void onAdOpened(String spaceName)
		{
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "Flurry ad shown");
			m_listener.shownFullscreen(new IBurstlyAdaptorListener.FullscreenInfo(getNetworkName(), true));
		}
		
		@Override
		public void onAdClosed(String spaceName)
		{
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "Flurry ad closed");
			m_listener.dismissedFullscreen(new IBurstlyAdaptorListener.FullscreenInfo(getNetworkName(), true));
		}
		
		@Override
		public void onAdClicked(String spaceName)
		{
			m_listener.adWasClicked(getNetworkName(), true);
		}

		@Override
		public boolean shouldDisplayAd(String spaceName, FlurryAdType type)
		{
			return true;
		}

		@Override
		public void spaceDidFailToReceiveAd(String spaceName)
		{
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "Flurry ad fetched");
			m_listener.failedToLoad(m_networkName, true, "Flurry failed to fetch");
		}

		@Override
		public void spaceDidReceiveAd(String spaceName)
		{
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "Flurry fetched an ad");
			m_listener.didLoad(m_networkName, true);
			// Set only here and cleared only after display, so it gates both fetching and showing:
			// at most one fetched ad is held at a time, and a failed fetch leaves it false so the
			// next precache asks again.
			m_adFetched = true;
		}
		
		@Override
		public void onRenderFailed(String spaceName)
		{
			/** No need to implement. **/
		}
	};
}
