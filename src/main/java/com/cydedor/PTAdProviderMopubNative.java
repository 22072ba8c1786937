/*
 * Connects one shared MoPub interstitial to Unity. Static methods called from Unity create, load
 * and show the interstitial on the activity's UI thread. The single instance is registered as the
 * ad listener and reports loads, failures, displays and dismissals back to a fixed Unity object
 * through UnitySendMessage. All state is static, so one of the Init methods must set s_activity
 * before anything else is posted to it. s_showingAd is set when an ad is shown and cleared when it
 * is dismissed, and while it is set, both loading and showing are blocked. The rewarded video
 * entry points only record the activity, do nothing, or report that no ad is available.
 */
package com.cydedor;

import android.app.Activity;

import com.alsatec.dev.sonicdash.plugin.ApplicationLifecycle;
import com.alsatec.dev.sonicdash.plugin.SLGlobal;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.player.UnityPlayer;

public final class PTAdProviderMopubNative implements MoPubInterstitial.InterstitialAdListener {
	/**
	 * Name of the Unity GameObject that receives every callback message from this class.
	 */
	private static final String UNITY_ADS_OBJECT_NAME = "PTAdProviderMoPubNativeCallbacks";
	/**
	 * Single listener instance shared by both Init methods; it is created lazily and never
	 * replaced afterwards.
	 */
	private static PTAdProviderMopubNative s_instance;
	private static Activity s_activity;

	// MoPub
	private static MoPubInterstitial s_mopubInterstitial;
	
	/**
	 * True from onInterstitialShown until onInterstitialDismissed; while it is set,
	 * LoadInterstitial and ShowInterstitial do nothing.
	 */
	private static boolean s_showingAd = false;

	/**
	 * The interstitial is built once (and again after OnDestroy); later calls only update s_activity and send the init success
	 * message again.
	 */
	public static void InitInterstitials(Activity activity, final String phoneAdUnitID, final String tabletAdUnitID) {
		if (s_instance == null) {
			s_instance = new PTAdProviderMopubNative();
		}

		s_activity = activity;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (s_mopubInterstitial == null) {
					// The phone or tablet unit ID is chosen only when the interstitial is first
					// built, so later calls with other IDs keep the existing ad unit.
					if (SLGlobal.IsTablet()) {
						s_mopubInterstitial = new MoPubInterstitial(s_activity, tabletAdUnitID);
					}
					else {
						s_mopubInterstitial = new MoPubInterstitial(s_activity, phoneAdUnitID);
					}
					
					s_mopubInterstitial.setInterstitialAdListener(s_instance);
				}

				UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "OnInterstitialInitSuccess", "");
			}
		};
		
		s_activity.runOnUiThread(runnable);
	}

	/**
	 * Only makes sure the listener instance exists and stores the activity; the ad unit ID is not
	 * used.
	 */
	public static void InitRewardedVideos(Activity activity, final String adUnitID) {
		if (s_instance == null) {
			s_instance = new PTAdProviderMopubNative();
		}

		s_activity = activity;
	}

	public static void OnDestroy()
	{
		if (s_mopubInterstitial != null) {
			s_mopubInterstitial.destroy();
			s_mopubInterstitial = null;
		}
	}

	public static void LoadInterstitial() {
		// Skips the request while an ad is on screen or one is already ready, so repeated calls do
		// not start another load.
		if (!s_showingAd && s_mopubInterstitial != null && !IsInterstitialAvailable()) {
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// OnDestroy may have cleared the field since this was posted.
					if (s_mopubInterstitial != null)
						s_mopubInterstitial.load();
				}
			});
		}
	}

	public static void ShowInterstitial() {
		if (!s_showingAd && IsInterstitialAvailable()) {
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (s_mopubInterstitial == null)
						return;
					ApplicationLifecycle.RegisterActivityLaunch();
					s_mopubInterstitial.show();
				}
			});
		}
	}

	public static boolean IsInterstitialAvailable() {
		// Ready means the interstitial has been built and isReady reports a loaded ad; this is
		// false after OnDestroy.
		return s_mopubInterstitial != null && s_mopubInterstitial.isReady();
	}

	public static void LoadRewardedVideo() {
		// not yet supported for native yet
	}

	public static void ShowRewardedVideo() {	
		// not yet supported for native yet
	}

	/**
	 * Always false, so Unity never sees a rewarded video as available from this provider.
	 */
	public static boolean IsRewardedVideoAvailable() {
		return false;
	}
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
		// Mopub's interstitial loaded
		UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "OnInterstitialLoaded", "");
	}

	/**
	 * The MoPub error code's string form is passed as the message parameter.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {
		// Mopub's interstitial failed
		UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "OnInterstitialFailedToLoad", errorCode.toString());
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
		// Mopub's interstitial shown
		s_showingAd = true;
		UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "s_onInterstitialDisplayed", "");
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
		// Mopub's interstitial clicked
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
		// Mopub's interstitial dismissed
		s_showingAd = false;
		UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "OnInterstitialClosed", "");
	}
}
