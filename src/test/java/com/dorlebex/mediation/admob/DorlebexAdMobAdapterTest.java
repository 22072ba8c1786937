/*
 * Runs the Dorlebex SDK through its AdMob mediation adapter inside Robolectric activities. The
 * tests run in name order because the SDK's init state lasts for the process. A proxy implementing
 * the three mediation callback interfaces records every ad event as text in m_events, and the load
 * callback stores the loaded ad and returns that proxy. The tests check that empty credentials
 * fail and that a refused non-numeric publisher id does not stop a later valid load from
 * initialising. They also check the event sequences of interstitial, rewarded and banner ads from
 * a LocalAdServer, and a bid-based load next to a bid without seat bids.
 */
package com.dorlebex.mediation.admob;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvotor.gamelib.ActivityGame;
import com.dorlebex.mediation.admob.adapters.DorlebexAdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAdCallback;
import net.dorlebex.rtb.DorlebexBid;
import net.dorlebex.rtb.DorlebexBidCallback;
import net.dorlebex.sdk.DorlebexError;
import net.dorlebex.server.LocalAdServer;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Dorlebex SDK run by AdMob mediation through its adapter, against the loopback
 * server stand-in. The SDK keeps its init state for the process, so the tests run in name order.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DorlebexAdMobAdapterTest
{
  /**
   * An instance field, and JUnit creates a new instance for each test, so every test starts with
   * an empty list.
   */
  private final List<String> m_events = new ArrayList<>();

  /** The SDK's init installs a process-wide cookie handler; later tests in this JVM start without it. */
  @AfterClass
  public static void dropCookieHandler()
  {
    java.net.CookieHandler.setDefault(null);
  }

  /**
   * Up to 500 rounds of a 10 ms sleep plus a main looper idle, about 5 s; the final assertTrue
   * fails the test if the condition never held.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException
  {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(done.getAsBoolean());
  }

  private static Bundle parameters(String appId, String token)
  {
    Bundle bundle = new Bundle();
    // The adapter reads AppID and Token from one JSON string stored under the key parameter.
    bundle.putString("parameter", "{\"AppID\":\"" + appId + "\",\"Token\":\"" + token + "\"}");
    return bundle;
  }

  /** AdMob's part: records the load answer and each event of the shown ad. */
  @SuppressWarnings("rawtypes")
  private MediationAdLoadCallback host(List<Object> ads)
  {
    // One proxy serves whichever callback type the ad needs; each call is logged as the method
    // name plus its first argument, with a reward shown as amount and type, for example
    // "onUserEarnedReward 1 Dorlebex Rewarded".
    Object events = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediationRewardedAdCallback.class,
        MediationInterstitialAdCallback.class, MediationBannerAdCallback.class}, (self, method, args) -> {
      m_events.add(method.getName() + (args == null ? "" : " " + (args[0] instanceof RewardItem
          ? ((RewardItem) args[0]).getAmount() + " " + ((RewardItem) args[0]).getType() : args[0])));
      return null;
    });
    return new MediationAdLoadCallback() {
      // Returning the proxy gives the adapter its event callback, so every later ad event is
      // logged after loaded.
      public Object onSuccess(Object ad) { ads.add(ad); m_events.add("loaded"); return events; }
      public void onFailure(AdError error) { m_events.add("failed " + error.getMessage()); }
    };
  }

  @Test
  public void a_loadWithoutCredentialsFails() throws Exception
  {
    Activity activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    List<Object> ads = new ArrayList<>();
    new DorlebexAdMobAdapter().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters("", "")), host(ads));
    // Empty AppID and Token fail during the call itself, since nothing is awaited before the
    // check.
    assertEquals("[failed Empty AppID and Token]", m_events.toString());
  }

  @Test
  public void b_adapterLoadsAndShowsInterstitialRewardedAndBanner() throws Exception
  {
    System.setProperty("cymevia.multiEnv", "true");
    Activity activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    // Starts the local ad server that answers the loads and bids in this test.
    LocalAdServer.start(activity);
    DorlebexAdMobAdapter adapter = new DorlebexAdMobAdapter();
    List<Object> ads = new ArrayList<>();

    // A publisher id that is no number is refused, and a later load with the right one still initialises the SDK.
    try {
      // The non-numeric AppID may throw; either way, exactly one event must have been recorded.
      adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters("app", "local-token")), host(ads));
    } catch (RuntimeException refused) {
    }
    assertEquals(1, m_events.size());
    m_events.clear();
    adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters("1001", "local-token")),
        host(ads));
    waitFor(() -> ads.size() == 1);
    ((MediationInterstitialAd) ads.get(0)).showAd(activity);
    waitFor(() -> m_events.contains("onAdClosed"));
    // The interstitial's full sequence is load, open, impression, then close.
    assertEquals("[loaded, onAdOpened, reportAdImpression, onAdClosed]", m_events.toString());

    m_events.clear();
    adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameters("1001", "local-token")),
        host(ads));
    waitFor(() -> ads.size() == 2);
    ((MediationRewardedAd) ads.get(1)).showAd(activity);
    waitFor(() -> m_events.contains("onAdClosed"));
    // The rewarded ad adds its reward, amount 1 of type Dorlebex Rewarded, before closing.
    assertEquals("[loaded, onAdOpened, reportAdImpression, onUserEarnedReward 1 Dorlebex Rewarded, onAdClosed]", m_events.toString());

    m_events.clear();
    adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameters("1001", "local-token")),
        host(ads));
    waitFor(() -> ads.size() == 3);
    View banner = ((MediationBannerAd) ads.get(2)).getView();
    // The banner reports open and impression once its view is attached and the looper runs, and it
    // never closes here.
    activity.setContentView(banner);
    ShadowLooper.idleMainLooper();
    assertEquals("[loaded, onAdOpened, reportAdImpression]", m_events.toString());
  }

  @Test
  public void c_bidAnswerLoadsAnInterstitialAndABadOneIsRefused() throws Exception
  {
    Activity activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
    List<String> bids = new ArrayList<>();
    DorlebexInterstitialAd.requestBid(activity, new DorlebexBidCallback() {
      public void onBidSuccess(String bidResponse) { bids.add(bidResponse); }
      public void onBidFailure(DorlebexError error) { bids.add("failed " + error); }
    });
    waitFor(() -> bids.size() == 1);
    // The bid answer is raw JSON and must contain a price of 1.25; on failure the message shows
    // the answer.
    assertTrue(bids.get(0), bids.get(0).contains("\"price\":1.25"));

    DorlebexInterstitialAdCallback callback = new DorlebexInterstitialAdCallback() {
      public void onAdClosed(DorlebexInterstitialAd ad) {}
      public void onAdFailedToLoad(DorlebexError error) { m_events.add("failed " + error.getCode()); }
      public void onAdFailedToShow(DorlebexInterstitialAd ad, DorlebexError error) {}
      public void onAdImpression(DorlebexInterstitialAd ad) {}
      // Logs whether the ad's instance id equals the bid's id, so "loaded true" shows that the ad
      // came from that bid.
      public void onAdLoaded(DorlebexInterstitialAd ad) { m_events.add("loaded " + ad.getInstanceId().equals(new DorlebexBid(bids.get(0)).getId())); }
      public void onAdShown(DorlebexInterstitialAd ad) {}
    };
    DorlebexInterstitialAd.load(activity, new DorlebexBid(bids.get(0)), callback);
    // A bid without seat bids fails to load, and the failure is logged with code 10403.
    DorlebexInterstitialAd.load(activity, new DorlebexBid("{\"id\":\"no seat bids\"}"), callback);
    waitFor(() -> m_events.size() == 2);
    // The two answers may come in either order.
    m_events.sort(null);
    assertEquals("[failed 10403, loaded true]", m_events.toString());
  }
}
