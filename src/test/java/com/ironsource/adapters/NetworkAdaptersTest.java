/*
 * Exercises FacebookAdapter, AdMobAdapter, InstreamVideoAdView and AppnextMoPubCustomEventNative
 * by passing them listeners made by record, which log every callback into m_calls, and then
 * comparing the log as a string. The callbacks are posted rather than called inline, so each step
 * idles the main looper before the next one, and the log order follows the step order. Tests that
 * check several adapters clear m_calls between phases. The native ad test invokes the protected
 * load method by reflection and follows the loaded ad's click to the intent it starts.
 */
package com.ironsource.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appnext.sdk.adapters.mopub.nativeads.AppnextMoPubCustomEventNative;
import com.calvotor.gamelib.ActivityGame;
import com.ironsource.adapters.admob.AdMobAdapter;
import com.ironsource.adapters.facebook.FacebookAdapter;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.StaticNativeAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ironSource's Audience Network and AdMob adapter pieces and Appnext's MoPub native adapter. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest
{
  /**
   * Callback names in arrival order, each followed by a space and its first argument when the call
   * had any; for example onRewardedVideoAvailabilityChanged(true) is logged as
   * "onRewardedVideoAvailabilityChanged true".
   */
  private final List<String> m_calls = new ArrayList<>();

  /**
   * Builds a dynamic proxy for the listener interface whose handler logs the call and returns
   * null, so it only suits interfaces whose methods return void or an object; a method that
   * returns a primitive would throw NullPointerException when the null is unboxed.
   */
  @SuppressWarnings("unchecked")
  private <T> T record(Class<T> type)
  {
    return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
      m_calls.add(method.getName() + (args == null ? "" : " " + args[0]));
      return null;
    });
  }

  @Test
  public void adaptersLoadAndShowThroughTheirPieces() throws Exception
  {
    Activity activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    FacebookAdapter facebook = new FacebookAdapter("Facebook");
    JSONObject placement = new JSONObject("{\"placementId\":\"p1\"}");
    InterstitialSmashListener interstitial = record(InterstitialSmashListener.class);
    facebook.initInterstitial(activity, "key", "player", placement, interstitial);
    ShadowLooper.idleMainLooper();
    facebook.loadInterstitial(placement, interstitial);
    ShadowLooper.idleMainLooper();
    facebook.showInterstitial(placement, interstitial);
    ShadowLooper.idleMainLooper();
    // The interstitial goes from init success to ready after the load, and then opens, reports a
    // successful show and closes within the one show call.
    assertEquals("[onInterstitialInitSuccess, onInterstitialAdReady, onInterstitialAdOpened, onInterstitialAdShowSucceeded, "
        + "onInterstitialAdClosed]", m_calls.toString());

    m_calls.clear();
    AdMobAdapter admob = new AdMobAdapter("AdMob");
    JSONObject unit = new JSONObject("{\"adUnitId\":\"u1\",\"appId\":\"a1\"}");
    RewardedVideoSmashListener rewarded = record(RewardedVideoSmashListener.class);
    // AdMob is initialized and shown with no separate load call; the log shows the video becoming
    // available after init.
    admob.initRewardedVideo(activity, "key", "player", unit, rewarded);
    ShadowLooper.idleMainLooper();
    admob.showRewardedVideo(unit, rewarded);
    ShadowLooper.idleMainLooper();
    // Availability turns true after init and false once the show starts, and then the open, reward
    // and close callbacks follow.
    assertEquals("[onRewardedVideoAvailabilityChanged true, onRewardedVideoAvailabilityChanged false, onRewardedVideoAdOpened, "
        + "onRewardedVideoAdRewarded, onRewardedVideoAdClosed]", m_calls.toString());

    List<BaseNativeAd> ads = new ArrayList<>();
    Map<String, String> extras = new HashMap<>();
    extras.put("AppnextPlacementId", "z7");
    // MoPub calls the adapter's protected loadNativeAd from its own package
    Method load = AppnextMoPubCustomEventNative.class.getDeclaredMethod("loadNativeAd", Context.class,
        CustomEventNative.CustomEventNativeListener.class, Map.class, Map.class);
    // Without setAccessible the reflective call throws IllegalAccessException, because this test
    // class is neither in the method's package nor a subclass.
    load.setAccessible(true);
    load.invoke(new AppnextMoPubCustomEventNative(), activity, new CustomEventNative.CustomEventNativeListener() {
      public void onNativeAdLoaded(BaseNativeAd ad) { ads.add(ad); }
      public void onNativeAdFailed(com.mopub.nativeads.NativeErrorCode errorCode) { }
    }, new HashMap<>(), extras);
    // The loaded ad is handed to onNativeAdLoaded once the looper runs; ads.get(0) throws if only
    // onNativeAdFailed was called.
    ShadowLooper.idleMainLooper();
    StaticNativeAd ad = (StaticNativeAd) ads.get(0);
    assertEquals("Stand-in app 1 / Install", ad.getTitle() + " / " + ad.getCallToAction());
    View view = new View(activity);
    // prepare ties the ad to the view, so clicking the view opens the ad's store link; the
    // assertion reads the started intent from the application's shadow, not the activity's.
    ad.prepare(view);
    view.performClick();
    assertEquals("market://details?id=com.example.app1", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
  }

  @Test
  public void showsWithoutALoadedAdAndBannerErrorsAreReportedAsIronSourceErrors() throws Exception
  {
    Activity activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    FacebookAdapter facebook = new FacebookAdapter("Facebook");
    // Showing an interstitial that was never loaded is reported through
    // onInterstitialAdShowFailed, and the logged argument is the error's string form: a code, a
    // colon, then the message.
    facebook.showInterstitial(new JSONObject("{\"placementId\":\"none\"}"), record(InterstitialSmashListener.class));
    new AdMobAdapter("AdMob").showInterstitial(new JSONObject("{\"adUnitId\":\"none\"}"), record(InterstitialSmashListener.class));
    ShadowLooper.idleMainLooper();
    assertEquals("[onInterstitialAdShowFailed 509: Interstitial Show Fail - no ads to show, "
        + "onInterstitialAdShowFailed 1055: AdMobshowInterstitial is not ready none]", m_calls.toString());

    m_calls.clear();
    JSONObject placement = new JSONObject("{\"placementId\":\"b1\"}");
    BannerSmashListener banner = record(BannerSmashListener.class);
    facebook.initBanners(activity, "key", "player", placement, banner);
    facebook.loadBanner(new IronSourceBannerLayout(activity, ISBannerSize.BANNER), placement, banner);
    ShadowLooper.idleMainLooper();
    assertEquals("onBannerInitSuccess", m_calls.get(0));
    // Only the prefix is checked, since the string form of the loaded callback's argument is not
    // fixed.
    assertEquals(true, m_calls.get(1).startsWith("onBannerAdLoaded"));
    // Destroying the banner removes it for placement b1, so the reload that follows finds nothing
    // and reports load failure 610 with that placement id.
    facebook.destroyBanner(placement);
    facebook.reloadBanner(placement);
    ShadowLooper.idleMainLooper();
    assertEquals("onBannerAdLoadFailed 610: FacebookreloadBanner missing banner b1", m_calls.get(2));
  }

  @Test
  public void instreamVideoLoadsShowsOnceAndItsDebugOverlayTogglesOnLongPress()
  {
    Activity activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    // The app is marked debuggable before the video view is built; the long presses at the end
    // check the debug overlay that the test's name refers to.
    activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
    com.facebook.ads.InstreamVideoAdView video = new com.facebook.ads.InstreamVideoAdView(activity, "v1", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
    video.setAdListener(record(com.facebook.ads.InstreamVideoAdListener.class));
    video.loadAd();
    ShadowLooper.idleMainLooper();
    assertEquals(true, video.show());
    ShadowLooper.idleMainLooper();
    // A second show after the video has played returns false and reports onError, which is the
    // last entry in the expected log.
    assertEquals(false, video.show());
    // Every logged argument is the view itself, because each listener callback receives the ad as
    // its first argument.
    assertEquals("[onAdLoaded " + video + ", onLoggingImpression " + video + ", onAdVideoComplete " + video + ", onError " + video + "]",
        m_calls.toString());
    View shown = video.getChildAt(0);
    shown.layout(0, 0, 320, 50);
    // Each performLongClick returns true only if a long-click listener handled it, so two presses
    // in a row check that the toggle still handles the second press.
    assertEquals(true, shown.performLongClick());
    assertEquals(true, shown.performLongClick());
  }
}
