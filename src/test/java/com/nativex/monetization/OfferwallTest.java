/*
 * Runs the NativeX offerwall screens under Robolectric: the native offerwall fed by
 * LocalNativeXServer, the web offerwall's back handling, the interstitial page's link handling,
 * and the rich-media click request. Server answers arrive on other threads, so the tests sleep
 * briefly and idle the main looper until the expected view or answer appears. Activities started
 * by clicks are only recorded, so each following screen is built from the recorded intent.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.OfferwallActivity;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.server.LocalNativeXServer;
import com.nativex.monetization.ui.OfferDescriptionLayout;

import com.nativex.monetization.communication.requests.TrackMRAIDClickRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The NativeX offerwall screens against the loopback NativeX stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallTest
{
  @Test
  public void offerwallListsServedOffersAndAnOfferIsTakenFromItsDescription() throws Exception
  {
    LocalNativeXServer.start();
    Activity offerwall = Robolectric.buildActivity(OfferwallActivity.class).setup().get();
    TextView first = null;
    // Polls for up to 1000 rounds of 10 ms until the first offer's view, id 5000, exists; if it
    // never appears, first stays null and the getText call below throws.
    for (int i = 0; i < 1000 && first == null; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
      first = offerwall.findViewById(5000);
    }
    assertEquals("Dino Builder - Reach level 5", first.getText().toString());

    first.performClick();
    Intent description = shadowOf(offerwall).getNextStartedActivity();
    // The description screen is built from the intent the offer click recorded, so it receives the
    // same offer.
    ActivityController<OfferDescriptionActivity> controller = Robolectric.buildActivity(OfferDescriptionActivity.class, description).setup();
    Activity screen = controller.get();
    assertEquals("Dino Builder", ((TextView) screen.findViewById(3002)).getText().toString());
    screen.findViewById(OfferDescriptionLayout.ID_PROCEED).performClick();
    // Proceeding opens the offer with ACTION_VIEW and finishes the description screen.
    assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    assertTrue(screen.isFinishing());
    // The result and history are checked only after pause, as the assertions expect them to be
    // recorded by then.
    controller.pause();
    // SDKResultManager.s_results is static, so it can also hold results from earlier tests; only
    // contains is checked.
    assertTrue(SDKResultManager.s_results.contains(SDKResult.ACTION_COMPLETE + " Native offerwall"));
    assertEquals("[Dino Builder]", HistoryManager.getInstance().getHistory().toString());
  }

  @Test
  public void webOfferwallBackGoesBackInThePageAndThenCloses()
  {
    Intent intent = new Intent().putExtra("WebDiscoveryWallUrl", "http://127.0.0.1/offerwall");
    ActivityController<WebOfferwallActivity> controller = Robolectric.buildActivity(WebOfferwallActivity.class, intent).setup();
    WebView page = controller.get().findViewById(WebOfferwallActivity.LAYOUT_WEBVIEW_ID);
    // Two history entries give the page somewhere to go back to, so the first back press stays on
    // the screen.
    shadowOf(page).pushEntryToHistory("http://127.0.0.1/offerwall");
    shadowOf(page).pushEntryToHistory("http://127.0.0.1/click/1");
    controller.get().onBackPressed();
    assertFalse(controller.get().isFinishing());
    assertEquals(1, shadowOf(page).getGoBackInvocations());
    // After one goBack only one entry is left, so the page cannot go back further and this press
    // finishes the screen.
    controller.get().onBackPressed();
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void interstitialPageDismissClosesAndOtherLinksLeave()
  {
    Intent intent = new Intent().putExtra("InterstitialUrl", "http://127.0.0.1/help");
    Activity screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    // The page is the first child of the content view.
    WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    // The client the screen installed is called directly; an ordinary link returns true and is
    // opened outside the page through an intent from the application, while the screen stays open.
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/click/2"));
    assertEquals("http://127.0.0.1/click/2", shadowOf(screen.getApplication()).getNextStartedActivity().getDataString());
    assertFalse(screen.isFinishing());
    // The dismissView link is handled too, and it closes the screen instead of leaving.
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "webview:dismissView"));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void richMediaClickIsSentOnceAndNeedsASession() throws Exception
  {
    LocalNativeXServer.start();
    List<String> answers = new ArrayList<>();
    TrackMRAIDClickRequest noSession = new TrackMRAIDClickRequest(null, "1");
    noSession.setListener((ok, response) -> answers.add("no session " + ok));
    // The request without a session adds nothing to answers, which the final assertion shows by
    // holding a single entry.
    noSession.sendRequest();
    TrackMRAIDClickRequest click = new TrackMRAIDClickRequest("session-1", "1");
    click.setListener((ok, response) -> answers.add(ok + " " + response.getResponse()));
    click.sendRequest();
    // Waits up to about ten seconds for the answer to the click that has a session.
    for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // Sending the same click again adds no second answer within the 100 ms wait, so the click is
    // reported only once.
    click.sendRequest();
    Thread.sleep(100);
    ShadowLooper.idleMainLooper();
    assertEquals("[true SUCCESS]", answers.toString());
  }
}
