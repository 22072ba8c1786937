/*
 * Drives the ironSource mediator, rewarded-video, interstitial, banner and ad-quality entry points
 * the way Unity calls them, with a fresh ActivityGame built by Robolectric around each test, and
 * checks the messages sent back to Unity. Messages are read through AdsTesting.messages, which
 * runs the main looper first and then empties UnityPlayer.s_messages, so each read sees only what
 * arrived since the previous one. Listener names are set before initialisation so that
 * initialisation and load callbacks reach the right Unity object. SDK state held in static fields,
 * such as listeners and a loaded interstitial, carries over between tests, so some tests drain it
 * or tolerate it.
 */
package com.valdelix.hladvertisement;

import android.view.View;
import android.view.ViewGroup;

import com.calvotor.gamelib.ActivityGame;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;
import com.unity3d.player.UnityPlayer;
import com.valdelix.hladvertisement.ironsource.IronSourceAdMediator;
import com.valdelix.hladvertisement.ironsource.IronSourceAdMediatorActivity;
import com.valdelix.hladvertisement.ironsource.IronSourceAdQuality;
import com.valdelix.hladvertisement.ironsource.IronSourceBannerProvider;
import com.valdelix.hladvertisement.ironsource.IronSourceInterstitialProvider;
import com.valdelix.hladvertisement.ironsource.IronSourceRewardedVideoProvider;

import hardlight.hlcore.HLOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.valdelix.hladvertisement.AdsTesting.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ironSource through the ad module, from ActivityGame as Unity drives it. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceAdsTest
{
  /**
   * Controller for the game activity, rebuilt in start and taken down in stop so each test gets
   * its own activity.
   */
  private ActivityController<ActivityGame> m_game;

  @Before
  public void start()
  {
    // setup runs create, start and resume, so the activity is already resumed when a test begins;
    // the clear then drops any messages its startup sent.
    m_game = Robolectric.buildActivity(ActivityGame.class).setup();
    UnityPlayer.s_messages.clear();
  }

  @After
  public void stop()
  {
    // Walks the activity through the rest of its lifecycle before the next test builds a new one.
    m_game.pause().stop().destroy();
  }

  private static void initialise()
  {
    // The mediator listener is named before Unity_Initialise so its OnInitialisationFinished
    // message has a target; idling the main looper delivers whatever initialisation posted.
    IronSourceAdMediator.Unity_SetListenerName("AdMediator");
    IronSourceAdMediator.Unity_Initialise("app-key", true, true, true);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void registeredProviderGetsTheActivityLifecycle()
  {
    // Registering by class name hooks the mediator activity into ActivityGame's lifecycle; the
    // finally unregisters it even when an assertion fails.
    HLAdvertisement.RegisterAdProviderActivity(IronSourceAdMediatorActivity.class.getName());
    try {
      // Because setup left the activity resumed, pausing it is what turns s_isResumed false, and
      // resuming turns it back true.
      m_game.pause();
      assertFalse(IronSource.s_isResumed);
      m_game.resume();
      assertTrue(IronSource.s_isResumed);
    } finally {
      HLAdvertisement.UnregisterAdProviderActivity(IronSourceAdMediatorActivity.class.getName());
    }
  }

  @Test
  public void initialiseFinishesAndImpressionsReportRevenue()
  {
    IronSourceRewardedVideoProvider.Unity_SetListenerName("RewardedVideo");
    IronSourceAdMediator.Unity_SetListenerName("AdMediator");
    IronSourceAdMediator.Unity_Initialise("app-key", true, true, true);
    // Initialisation answers with one message whose text is empty, which is why the expected
    // string ends in a space.
    assertEquals(Arrays.asList("OnInitialisationFinished "), messages("AdMediator"));

    // Each initialisation adds an impression listener, so earlier tests' listeners answer too.
    IronSourceRewardedVideoProvider.Unity_Show(null);
    // Comparing as a set collapses the identical revenue messages from several listeners into one
    // entry.
    assertEquals(Collections.singleton("OnImpressionSuccess 0.010000|ironSource|USD"), new HashSet<>(messages("AdMediator")));
  }

  @Test
  public void rewardedVideoShowsRewardsAndReportsErrors()
  {
    IronSourceRewardedVideoProvider.Unity_SetListenerName("RewardedVideo");
    initialise();
    // Discards anything initialisation sent to the rewarded-video object so the next assertion
    // sees only the show.
    messages("RewardedVideo");
    assertTrue(IronSourceRewardedVideoProvider.Unity_IsAvailable("DefaultRewardedVideo"));

    IronSourceRewardedVideoProvider.Unity_Show("DefaultRewardedVideo");
    // One show is expected to yield the whole sequence in this order: shown, reward, revenue,
    // hidden, then the reload reported as loaded.
    assertEquals(Arrays.asList("OnShown ", "OnReceivedReward true", "OnRevenue 0.01|BID|ironSource", "OnHidden ",
        "OnLoaded ironSource"), messages("RewardedVideo"));

    IronSourceRewardedVideoProvider.Unity_Show("NoSuchPlacement");
    // An unknown placement gives an error message with a code and text instead of showing
    // anything.
    assertEquals(Arrays.asList("OnError 3|No placement NoSuchPlacement"), messages("RewardedVideo"));
  }

  @Test
  public void rewardWithoutRevenueIsStillGranted()
  {
    IronSourceRewardedVideoProvider.Unity_SetListenerName("RewardedVideo");
    // Calls the SDK's stored rewarded listener directly, with null for AdInfo's last two
    // arguments; the reward must still be forwarded and no revenue message is expected.
    IronSource.s_rewardedListener.onAdRewarded(new Placement("DefaultRewardedVideo"), new AdInfo("ironSource", null, null));
    assertEquals(Arrays.asList("OnReceivedReward true"), messages("RewardedVideo"));
  }

  @Test
  public void clearStopsTheMessagesOfTheListenerThatWasSet()
  {
    IronSourceRewardedVideoProvider.Unity_SetListenerName("RewardedVideo");
    IronSourceInterstitialProvider.Unity_SetListenerName("Interstitial");
    initialise();
    messages("RewardedVideo");
    // Clearing both providers after initialisation must leave the show and load calls below silent
    // for both names set above.
    IronSourceRewardedVideoProvider.Unity_Clear();
    IronSourceInterstitialProvider.Unity_Clear();
    IronSourceRewardedVideoProvider.Unity_Show(null);
    IronSourceInterstitialProvider.Unity_Load();
    assertEquals(Arrays.asList(), messages("RewardedVideo"));
    assertEquals(Arrays.asList(), messages("Interstitial"));
  }

  @Test
  public void interstitialLoadsShowsAndFailsToShowWhenNothingIsLoaded()
  {
    IronSourceInterstitialProvider.Unity_SetListenerName("Interstitial");
    initialise();
    // Uses up an ad that an earlier test may have left loaded.
    IronSourceInterstitialProvider.Unity_Show(null);
    // Drops the messages from that show and from initialisation so the load starts from an empty
    // queue.
    messages("Interstitial");
    IronSourceInterstitialProvider.Unity_Load();
    assertEquals(Arrays.asList("OnLoaded Standard|ironSource"), messages("Interstitial"));
    // The ad is available after the load; the next show consumes it.
    assertTrue(IronSourceInterstitialProvider.Unity_IsAvailable(null));

    IronSourceInterstitialProvider.Unity_Show(null);
    // For interstitials the revenue message comes after hidden, whereas rewarded video reports
    // revenue before hidden.
    assertEquals(Arrays.asList("OnShown Standard", "OnHidden Standard", "OnInterstitialRevenue Standard|0.005|BID|ironSource"),
        messages("Interstitial"));

    IronSourceInterstitialProvider.Unity_Show(null);
    // With the loaded ad used up, a second show reports an error instead of a shown message.
    assertEquals(Arrays.asList("OnInterstitialError Standard|2|No ads to show"), messages("Interstitial"));
  }

  private IronSourceBannerLayout banner()
  {
    // Finds the banner by looking under the activity's content view for a child group whose first
    // child is an IronSourceBannerLayout; null means no such layout is attached.
    ViewGroup content = m_game.get().findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
          && ((ViewGroup) child).getChildAt(0) instanceof IronSourceBannerLayout)
        return (IronSourceBannerLayout) ((ViewGroup) child).getChildAt(0);
    }
    return null;
  }

  @Test
  public void bannerIsAddedShownHiddenAndRemoved()
  {
    initialise();
    // Creates banner 0; the last argument is the Unity object that receives the banner messages
    // checked below.
    IronSourceBannerProvider.Unity_CreateBannerAd(0, true, 320, 50, "Banner");
    IronSourceBannerProvider.Unity_Show(0, null);
    // Show reports OnShown before the load and revenue messages, and the banner layout is then in
    // the view tree.
    assertEquals(Arrays.asList("OnShown ", "OnLoaded ironSource", "OnRevenue 0.001|BID|ironSource"), messages("Banner"));
    assertTrue(IronSourceBannerProvider.Unity_IsShown(0));
    assertNotNull(banner());

    IronSourceBannerProvider.Unity_Hide(0);
    assertEquals(Arrays.asList("OnHidden "), messages("Banner"));
    assertFalse(IronSourceBannerProvider.Unity_IsShown(0));
    // Hiding takes the layout out of the view tree, so banner() finds nothing.
    assertNull(banner());

    IronSourceBannerProvider.Unity_Show(0, "NoSuchPlacement");
    // Showing with an unknown placement still reports OnShown first, then a load failure with a
    // code and text.
    assertEquals(Arrays.asList("OnShown ", "OnLoadFailed 3|No placement NoSuchPlacement"), messages("Banner"));
    IronSourceBannerProvider.Unity_Shutdown();
  }

  @Test
  public void adQualityInitialisationIsLogged()
  {
    // Turns on development-build output so the ad-quality results are logged under the "Unity"
    // tag; the finally turns it back off.
    HLOutput.SetDevelopmentBuild(true);
    try {
      IronSourceAdQuality.Unity_InitialiseAdQuality("app-key");
      // An empty app key is the failing case, and its result is expected after the success of the
      // first call.
      IronSourceAdQuality.Unity_InitialiseAdQuality("");
      ShadowLooper.idleMainLooper();
      List<String> logs = new ArrayList<>();
      // Keeps only ad-quality lines and strips everything up to and including the "[AdQuality] "
      // marker.
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        if (item.msg.contains("[AdQuality]"))
          logs.add(item.msg.replaceAll(".*\\[AdQuality\\] ", ""));
      assertEquals(Arrays.asList("adQualitySdkInitSuccess.", "adQualitySdkInitFailed ILLEGAL_APP_KEY message: The app key is empty"), logs);
    } finally {
      HLOutput.SetDevelopmentBuild(false);
    }
  }
}
