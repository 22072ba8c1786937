/*
 * Runs the MoPub mediator and its rewarded-video, interstitial and banner providers, the AppLovin,
 * Vungle and Audience Network initialisers, the AdMob tags and an AppLovin MAX rewarded provider
 * through ActivityGame under Robolectric, checking the messages each sends to Unity. MoPub's
 * initialised flag is static, so start resets it through AdsTesting.uninitialiseMoPub before
 * building the activity, letting each test initialise afresh. Messages are read with
 * AdsTesting.messages, which idles the main looper and clears the queue, so every assertion sees
 * only what arrived since the last read.
 */
package hardlight.hladvertisement.mopub;

import com.calvotor.gamelib.ActivityGame;
import com.mopub.common.MoPub;
import com.valdelix.hladvertisement.HLAdvertisement;

import hardlight.hladvertisement.applovinmax.AppLovinMaxRewardedVideoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;

import static com.valdelix.hladvertisement.AdsTesting.messages;
import static com.valdelix.hladvertisement.AdsTesting.uninitialiseMoPub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older providers (MoPub mediator, AppLovin MAX, network tags) through the ad module. */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdsTest
{
  private ActivityController<ActivityGame> m_game;

  @Before
  public void start() throws Exception
  {
    // Resets first so that initialiseMoPub gets OnInitialisationFinished again in every test.
    uninitialiseMoPub();
    m_game = Robolectric.buildActivity(ActivityGame.class).setup();
    // Reading messages for an object with none still idles the looper and empties the whole queue,
    // discarding what startup sent.
    messages("");
  }

  @After
  public void stop()
  {
    m_game.pause().stop().destroy();
  }

  private static void initialiseMoPub()
  {
    // Names the listener before initialising so the finished message reaches "MoPub", and asserts
    // it is the only message.
    MoPubAdMediator.SetListenerName("MoPub");
    MoPubAdMediator.Initialise("mopub-unit");
    assertEquals(Arrays.asList("OnInitialisationFinished "), messages("MoPub"));
  }

  @Test
  public void mediatorActivityGetsTheActivityLifecycle()
  {
    // Registered by class name and unregistered in finally even when an assertion fails.
    HLAdvertisement.RegisterAdProviderActivity(MoPubAdMediatorActivity.class.getName());
    try {
      m_game.pause();
      // The looper is idled after each lifecycle step before MoPub.s_isResumed is read.
      ShadowLooper.idleMainLooper();
      assertFalse(MoPub.s_isResumed);
      m_game.resume();
      ShadowLooper.idleMainLooper();
      assertTrue(MoPub.s_isResumed);
    } finally {
      HLAdvertisement.UnregisterAdProviderActivity(MoPubAdMediatorActivity.class.getName());
    }
  }

  @Test
  public void rewardedVideoFailsBeforeLoadThenRewards()
  {
    initialiseMoPub();
    MoPubRewardedVideoProvider rewarded = new MoPubRewardedVideoProvider();
    // Rewarded video takes its listener name per instance, unlike the static SetListenerName of
    // the other MoPub providers.
    rewarded.Unity_CreateListener("RewardedVideo");
    // Showing before any load gives an AD_NOT_AVAILABLE error rather than a shown message.
    rewarded.Unity_Show("rewarded-unit");
    assertEquals(Arrays.asList("OnError 3|AD_NOT_AVAILABLE"), messages("RewardedVideo"));
    rewarded.Unity_Load("rewarded-unit");
    assertEquals(Arrays.asList("OnLoaded "), messages("RewardedVideo"));
    assertTrue(rewarded.Unity_IsAvailable("rewarded-unit"));
    rewarded.Unity_Show("rewarded-unit");
    // Each show here reports shown, reward and hidden in that order, with no revenue message.
    assertEquals(Arrays.asList("OnShown ", "OnReceivedReward true", "OnHidden "), messages("RewardedVideo"));
    rewarded.Unity_Clear();
  }

  @Test
  public void interstitialReloadsTenSecondsAfterAFailedLoad()
  {
    MoPubInterstitialProvider.SetListenerName("Interstitial");
    MoPubInterstitialProvider interstitial = new MoPubInterstitialProvider();
    // Binds the provider to the unit and to "Standard", the name that leads its messages.
    interstitial.SetAdUnitID("interstitial-unit", "Standard");
    interstitial.Load();
    // Loading before MoPub is initialised fails with NOT_INITIALIZED.
    assertEquals(Arrays.asList("OnInterstitialLoadFailed Standard|2|NOT_INITIALIZED"), messages("Interstitial"));

    initialiseMoPub();
    // Advancing the main looper by ten seconds runs the reload scheduled after the failed load,
    // which now succeeds because MoPub has been initialised.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertEquals(Arrays.asList("OnLoaded Standard"), messages("Interstitial"));
    interstitial.Show();
    assertEquals(Arrays.asList("OnShown Standard", "OnHidden Standard"), messages("Interstitial"));
    interstitial.Clear();
  }

  @Test
  public void bannerIsShownAndHidden()
  {
    initialiseMoPub();
    MoPubBannerProvider.SetListenerName("Banner");
    MoPubBannerProvider banner = new MoPubBannerProvider();
    banner.SetAdUnitID("banner-unit", "Small", true, 320, 50);
    banner.Show();
    // Show reports OnShown before OnLoaded.
    assertEquals(Arrays.asList("OnShown ", "OnLoaded "), messages("Banner"));
    assertTrue(banner.IsShown());
    banner.Hide();
    assertEquals(Arrays.asList("OnHidden "), messages("Banner"));
    assertFalse(banner.IsShown());
    banner.Clear(true);
  }

  @Test
  public void networksInitialiseAndTagsReachAdRequests()
  {
    // Each network initialiser takes the Unity object name first and reports
    // OnInitialisationFinished to it; Vungle does so even with an empty second argument.
    AppLovin.Unity_Initialise("AppLovin", "sdk-key");
    assertEquals(Arrays.asList("OnInitialisationFinished "), messages("AppLovin"));
    Vungle.Unity_Initialise("Vungle", "");
    assertEquals(Arrays.asList("OnInitialisationFinished "), messages("Vungle"));
    FacebookAudienceNetwork.Unity_Initialise("FacebookAudienceNetwork", new String[] {"placement"});
    assertEquals(Arrays.asList("OnInitialisationFinished "), messages("FacebookAudienceNetwork"));

    GoogleAdMob.Unity_SetTags(true, false);
    // Only the child-directed entry is expected, set to true; the false argument adds no key.
    assertEquals(Collections.singletonMap("tagForChildDirectedTreatment", true), MoPubAdMediator.GetLocalExtras());

    AppLovinMaxRewardedVideoProvider max = new AppLovinMaxRewardedVideoProvider();
    max.Unity_SetListenerName("MaxRewardedVideo");
    // An empty unit id makes the load fail with 204 and "No fill"; recreating with a real id lets
    // the next load succeed.
    max.Unity_CreateRewardedVideoAd("");
    max.Unity_Load();
    assertEquals(Arrays.asList("OnLoadFailed 204|No fill"), messages("MaxRewardedVideo"));
    max.Unity_CreateRewardedVideoAd("max-unit");
    max.Unity_Load();
    assertEquals(Arrays.asList("OnLoaded "), messages("MaxRewardedVideo"));
    max.Unity_Show();
    assertEquals(Arrays.asList("OnShown ", "OnReceivedReward true", "OnHidden "), messages("MaxRewardedVideo"));
  }
}
