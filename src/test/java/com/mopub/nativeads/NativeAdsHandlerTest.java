/*
 * Drives NativeAdsHandler's static calls in order, Init, LoadAd, ShowAd, NotifyAdClicked, CloseAd
 * and ShowAd again, and checks the messages addressed to NativeAdManager after each step through
 * AdsTesting.messages. Before the steps whose output it does not check, the test calls messages
 * with an empty name. The click's effect is read from the game activity's started intents, and the
 * activity is taken down through its lifecycle at the end.
 */
package com.mopub.nativeads;

import android.content.Intent;

import com.calvotor.gamelib.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.valdelix.hladvertisement.AdsTesting.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old plug-in's native ad, loaded, shown, clicked and refreshed for Unity's NativeAdManager. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsHandlerTest
{
  @Test
  public void nativeAdIsLoadedShownClickedAndRefreshed()
  {
    ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class).setup();
    messages("");
    NativeAdsHandler.Init(game.get(), "native-unit");
    NativeAdsHandler.LoadAd();
    List<String> received = messages("NativeAdManager");
    assertEquals(1, received.size());
    // A message is a method name followed by a space and its payload; the first load is expected
    // to serve ad 1, written as a title field between bars.
    assertTrue(received.get(0), received.get(0).startsWith("OnNativeAdReceived |") && received.get(0).contains("|title=Ad 1|"));
    assertFalse("a missing rating is left out", received.get(0).contains("starrating"));

    NativeAdsHandler.ShowAd();
    assertEquals(Arrays.asList("OnNativeAdShow "), messages("NativeAdManager"));
    NativeAdsHandler.NotifyAdClicked();
    messages("");
    // The click opens an ACTION_VIEW intent whose URL ends with the unit id, the ad number and
    // "click".
    Intent click = shadowOf(game.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, click.getAction());
    assertTrue(click.getDataString().endsWith("/native-unit/1/click"));

    NativeAdsHandler.CloseAd();
    // Closing and showing again loads ad 2, so two messages arrive: the new ad, then a show marked
    // REFRESH instead of the empty argument of the first show.
    NativeAdsHandler.ShowAd();
    received = messages("NativeAdManager");
    assertEquals(2, received.size());
    assertTrue(received.get(0).contains("|title=Ad 2|"));
    assertEquals("OnNativeAdShow REFRESH", received.get(1));
    // The controller takes the game through pause, stop and destroy, as the activity would go at
    // runtime.
    game.pause().stop().destroy();
  }
}
