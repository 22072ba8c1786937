/*
 * Wraps a MoPub native ad request for Unity. Init binds a renderer to the native ad layout and
 * creates a MoPubNative whose listener handles each static ad: it copies the ad's fields into a
 * string map, marks the ad ready and sends the fields to the Unity object NativeAdManager as one
 * pipe-separated string. LoadAd and ShowAd issue requests. CloseAd destroys the current ad and
 * sets refreshing, so the next ShowAd requests a new ad and the load callback then sends
 * OnNativeAdShow with REFRESH. Click, privacy and impression notices from Unity act on the last
 * loaded ad: Facebook-backed ads get a local broadcast, and other ads open their URL on the UI
 * thread. Init must run before LoadAd or ShowAd, and the notify methods need an ad to have loaded.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alsatec.dev.sonicdash.plugin.R;
import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.DebugLogType;
import com.calvotor.gamelib.SLGlobal;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/* This is a helper class for using Mopub's native ads in Unity projects for Android.
*/
public class NativeAdsHandler {
	private static MoPubNative s_moPubNative;
	/**
	 * The last static ad received; each load replaces it, and the click, privacy and impression
	 * methods read it directly.
	 */
	private static StaticNativeAd s_adData = null;
	/**
	 * Maps each field name to its value for the current ad and is rebuilt on every load; a null
	 * value means the ad has no such field.
	 */
	private static HashMap<String, String> s_nativeAdContent;
	/**
	 * True only between a successful static-ad load and the next CloseAd or failed load; both
	 * GetAdData and ShowAd check it.
	 */
	private static boolean ready = false;
	/**
	 * Set by CloseAd and cleared by LoadAd or by the next load; while it is set, ShowAd requests a
	 * new ad and the load callback shows that ad automatically.
	 */
	private static boolean refreshing = false;
	
	public static Class<?> s_adType = null;
	
	public static void Init(final Activity activity, final String id) {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Initializing");
		
		// Maps the views in native_ad_layout to the ad's icon, text, title, privacy icon and the
		// AdRating extra, for the renderer registered at the end of Init.
		ViewBinder vb = new ViewBinder.Builder(R.layout.native_ad_layout)
        .iconImageId(R.id.AdIcon)
        .textId(R.id.AdText)
        .titleId(R.id.AdTitle)
        .privacyInformationIconImageId(R.id.AdPrivacy)
        .addExtra("AdRating", R.id.AdRatingBar)
        .build();
		
		MoPubStaticNativeAdRenderer r = new MoPubStaticNativeAdRenderer(vb);
		s_moPubNative = new MoPubNative(activity, id,
        		new MoPubNative.MoPubNativeNetworkListener() {
				@Override
				public void onNativeLoad(final NativeAd nativeAd) {
					SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Ad Received");
					
					final BaseNativeAd tmpAdData = nativeAd.getBaseNativeAd();
					// Only StaticNativeAd results are used; any other type leaves ready false and
					// sends nothing to Unity.
					if (tmpAdData instanceof StaticNativeAd) {
						SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Ad Identified");
						s_adData = (StaticNativeAd)tmpAdData;
						s_nativeAdContent = new HashMap<String, String>();
						
						// Title and text pass through RejectInvalidStrings, so a value containing
						// surrogate characters is stored as null and left out of the message.
						s_nativeAdContent.put("title", RejectInvalidStrings(s_adData.getTitle()));
						s_nativeAdContent.put("text", RejectInvalidStrings(s_adData.getText()));
						s_nativeAdContent.put("iconimage", s_adData.getIconImageUrl());
						// A missing star rating stays null, so GetAdData leaves it out.
						s_nativeAdContent.put("starrating", s_adData.getStarRating() == null ? null : "" + s_adData.getStarRating());
						s_nativeAdContent.put("ctatext", s_adData.getCallToAction());
						s_nativeAdContent.put("mainimage", s_adData.getMainImageUrl());
						s_nativeAdContent.put("clickurl", s_adData.getClickDestinationUrl());
						s_nativeAdContent.put("privacyurl", s_adData.getPrivacyInformationIconClickThroughUrl());
						s_nativeAdContent.put("privacyicon", s_adData.getPrivacyInformationIconImageUrl());
						
						// The type is recorded for every new ad and cleared by CloseAd, so the click
						// and impression paths compare against the current ad.
						s_adType = s_adData.getClass();
						
						ready = true;
						
						// GetAdData runs after ready is set, because before that it returns only
						// the placeholder text.
						String adData = GetAdData();
						UnityPlayer.UnitySendMessage("NativeAdManager", "OnNativeAdReceived", adData);
						
						// After a CloseAd, the new ad is shown at once, with REFRESH as the
						// message data.
						if (refreshing) {
							refreshing = false;
							ShowAd("REFRESH");
						}
						
						SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/" + s_adType);
					}
					else {
						ready = false;
						SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Ad Not Identified");
					}
				}
					
				@Override
				public void onNativeFail(NativeErrorCode errorCode) {
					ready = false;
					SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Ad load failed with code: " + errorCode);
				}
			});
		
		s_moPubNative.registerAdRenderer(r);
	}
	
	public static void NotifyAdClicked() {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Ad clicked");
		
		// Class.forName throws ClassNotFoundException when the Facebook adapter class is absent;
		// that exception is only logged, and the click is still reported at the end.
		try {
			// Facebook ads are identified by comparing the ad class with Class.forName
			if (s_adType.equals(Class.forName("com.mopub.nativeads.FacebookNative$FacebookStaticNativeAd"))) {
				// The click event on a Facebook ad is sent as a local broadcast.
				Intent facebookClickIntent = new Intent("com.facebook.ads.native.click:" + 
					((FacebookNative.FacebookStaticNativeAd)s_adData).getId());
				// The broadcast goes through the game activity's LocalBroadcastManager, with the
				// ad's id appended to the action name.
				LocalBroadcastManager.getInstance(ActivityGame.GetActivity()).sendBroadcast(facebookClickIntent);
			}
			else {
				// Ads without a click URL open nothing here but still report the click below.
				if (s_adData.getClickDestinationUrl() != null) {
					Runnable openClickDestination = new Runnable() {
						@Override
						public void run() {
							NativeClickHandler nch = new NativeClickHandler(ActivityGame.GetActivity());
							nch.openClickDestinationUrl(s_adData.getClickDestinationUrl(), null);
						}
					};
					
					ActivityGame.GetActivity().runOnUiThread(openClickDestination);
				}
			}
		}
		catch (ClassNotFoundException e) {
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/ClassNotFoundException");
		}
		catch (Exception e) {
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/" + e);
		}
		
		// Runs after either branch and after any logged exception, so MoPub is told of every
		// click.
		s_adData.notifyAdClicked();
	}
	
	public static void NotifyPrivacyClicked() {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Privacy button clicked");
		
		// An ad must already have loaded, since s_adData is read without a null check.
		if (s_adData.getPrivacyInformationIconClickThroughUrl() != null) {
			Runnable openPrivacyInfo = new Runnable() {
				@Override
				public void run() {
					NativeClickHandler nch = new NativeClickHandler(ActivityGame.GetActivity());
					nch.openClickDestinationUrl(s_adData.getPrivacyInformationIconClickThroughUrl(), null);
				}
			};
			
			ActivityGame.GetActivity().runOnUiThread(openPrivacyInfo);
		}
	}
	
	public static void NotifyImpression() {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/Impression notified");
		
		try {
			// Facebook impressions are sent as a local broadcast.
			if (s_adType.equals(Class.forName("com.mopub.nativeads.FacebookNative$FacebookStaticNativeAd"))) {
				Intent facebookImpressionIntent = new Intent("com.facebook.ads.native.impression:" + 
					((FacebookNative.FacebookStaticNativeAd)s_adData).getId());
				LocalBroadcastManager.getInstance(ActivityGame.GetActivity()).sendBroadcast(facebookImpressionIntent);
			}
		}
		catch (ClassNotFoundException e) {
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/ClassNotFoundException");
		}
		catch (Exception e) {
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/" + e);
		}
		
		// Called for every ad type; only Facebook ads also get the broadcast above.
		s_adData.notifyAdImpressed();
	}
	
	public static void ShowAd() {
		if (refreshing) {
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/AdRefreshing");
			
			s_moPubNative.makeRequest();
		}
		if (ready) {
			SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/AdShown");
			UnityPlayer.UnitySendMessage("NativeAdManager", "OnNativeAdShow", "");
		}	
	}
	
	/**
	 * Used by the load callback after a refresh, and sends the given data in place of an empty
	 * string.
	 */
	public static void ShowAd(String data) {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/RefreshComplete");
		UnityPlayer.UnitySendMessage("NativeAdManager", "OnNativeAdShow", data);	
	}
	
	public static void LoadAd() {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/AdLoading");
		// Clearing refreshing means the next loaded ad is only reported with OnNativeAdReceived
		// and is not shown automatically.
		refreshing = false;
		s_moPubNative.makeRequest();
	}
	
	public static void CloseAd() {
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/AdDeleted");
		// s_adType is cleared only when an ad existed; s_adData keeps pointing at the destroyed ad
		// until the next load replaces it.
		if (s_adData != null) {
			s_adData.destroy();
			s_adType = null;
		}
		
		if (s_nativeAdContent != null)
			s_nativeAdContent.clear();
			
		// With ready false and refreshing true, the next ShowAd makes a request instead of sending
		// OnNativeAdShow.
		refreshing = true;
		ready = false;
	}
	
	/**
	 * Builds the string from the non-empty entries, in HashMap iteration order, which is
	 * unspecified. For example, title Run and ctatext Play give |title=Run|ctatext=Play| or the
	 * same pairs in reverse order. When ready is false, it returns Not ready yet.
	 */
	private static String GetAdData() {
		String adData = "Not ready yet";
		if (ready) {
			adData = "|";
			for (Map.Entry<String, String> e:s_nativeAdContent.entrySet()) {
				String entryValue = e.getValue();
				if (entryValue == null || entryValue.isEmpty()) { continue; }
				
				// Each value loses its first character if that character is not a letter or digit.
				String outputValue = CorrectString("" + entryValue);
				
				adData += "" + e.getKey() + "=" + outputValue + "|";
			}
		}
		
		SLGlobal.DebugLog(DebugLogType.Log_Ads, "DASH_NATIVEADS/" + adData);
		return adData;
	}
	
	/**
	 * Returns null for a null or empty string, or for any string containing a high or low
	 * surrogate; for example, Go followed by an emoji gives null, while Go! is returned unchanged.
	 */
	private static String RejectInvalidStrings(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		else {
			// Strings containing surrogate characters (e.g. emoji) are rejected.
			for (char c : value.toCharArray()) {
				Character emoji = c;
				// If it's a high surrogate character or low surrogate character,
				// just reject it.
				if (emoji.isHighSurrogate(emoji.charValue()) || emoji.isLowSurrogate(emoji.charValue())) {
					return null;
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Strips at most one leading character that is not a letter or digit, so $5 off becomes 5 off
	 * and --x becomes -x. The value must be non-empty, which GetAdData ensures by skipping empty
	 * entries.
	 */
	private static String CorrectString(String value) {
		String from = value;
		if (Character.isLetterOrDigit(value.charAt(0))) {
			// Good string!
			return from;
		}
		else {
			return value.substring(1);
		}
	}
}
