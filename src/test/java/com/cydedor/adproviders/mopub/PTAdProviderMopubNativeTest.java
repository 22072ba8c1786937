/*
 * Walks the MoPub bridge through one game activity. Interstitial calls made before MoPub init send
 * nothing; then come init with consent withheld, consent granted, a large banner shown and closed,
 * an interstitial loaded and shown, and an empty cross-promotion unit that fails with NO_FILL.
 * Each assertion relies on messages(UNITY) returning only what the preceding step sent, which is
 * why messages("") drains earlier messages first.
 */
package com.cydedor.adproviders.mopub;


import com.calvotor.gamelib.ActivityGame;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.verizon.ads.VASAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.valdelix.hladvertisement.AdsTesting.messages;
import static com.valdelix.hladvertisement.AdsTesting.uninitialiseMoPub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The MoPub bridge that Unity calls, from init and consent to banners, interstitials and cross-promotion. */
@RunWith(RobolectricTestRunner.class)
public class PTAdProviderMopubNativeTest
{
  private static final String UNITY = "PTAdProviderMoPub";

  @Test
  public void bridgeInitialisesWithConsentAndShowsAds() throws Exception
  {
    // Resets MoPub's process-wide init so that this test's init is the one observed.
    uninitialiseMoPub();
    ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class).setup();
    messages("");

    PTAdProviderMopubNative.InitInterstitials("interstitial-unit");
    // Before MoPub is initialised, interstitial init sends no message and no ad is available.
    assertFalse(PTAdProviderMopubNative.IsInterstitialAvailable());
    assertEquals(Arrays.asList(), messages(UNITY));

    // With consent withheld, npa is 1 and the personal-info consent status is EXPLICIT_NO, and
    // VASAds.s_coppa ends up true.
    PTAdProviderMopubNative.InitialiseMoPub(game.get(), "bridge-unit", false, false, true, true, false);
    assertEquals(Arrays.asList("MPOnInitSuccess "), messages(UNITY));
    assertEquals("1", GooglePlayServicesAdapterConfiguration.getNpaBundle().getString("npa"));
    assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
    assertTrue(VASAds.s_coppa);
    // Granting consent flips npa to 0 and the status to EXPLICIT_YES.
    PTAdProviderMopubNative.SetConsent(true);
    assertEquals("0", GooglePlayServicesAdapterConfiguration.getNpaBundle().getString("npa"));
    assertEquals(ConsentStatus.EXPLICIT_YES, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());

    PTAdProviderMopubNative.InitBannerAd("small-unit", "large-unit");
    assertEquals(Arrays.asList("MPOnBannerAdInitSuccess "), messages(UNITY));
    // true selects the large banner, which is why the display and close messages are the Large
    // ones.
    assertTrue(PTAdProviderMopubNative.ShowBannerAd(true));
    assertEquals(Arrays.asList("MPOnBannerAdLargeDisplayed "), messages(UNITY));
    PTAdProviderMopubNative.CloseBannerAd(true);
    assertEquals(Arrays.asList("MPOnBannerAdLargeClosed "), messages(UNITY));

    PTAdProviderMopubNative.InitInterstitials("interstitial-unit");
    PTAdProviderMopubNative.LoadInterstitial();
    // After MoPub init the same interstitial init now reports success, followed by the load.
    assertEquals(Arrays.asList("MPOnInterstitialInitSuccess ", "MPOnInterstitialLoaded "), messages(UNITY));
    assertTrue(PTAdProviderMopubNative.ShowInterstitial());
    // Showing reports both display and close during the one call.
    assertEquals(Arrays.asList("MPOnInterstitialDisplayed ", "MPOnInterstitialClosed "), messages(UNITY));

    // An empty unit id still initialises, but the load answers NO_FILL and nothing is available.
    PTAdProviderMopubNative.InitCrossPromotion("");
    PTAdProviderMopubNative.LoadCrossPromotion();
    assertEquals(Arrays.asList("MPOnCrossPromotionInitSuccess ", "MPOnCrossPromotionFailedToLoad NO_FILL"), messages(UNITY));
    assertFalse(PTAdProviderMopubNative.IsCrossPromotionAvailable());
    PTAdProviderMopubNative.OnDestroy();
    game.pause().stop().destroy();
  }
}
