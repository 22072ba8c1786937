/*
 * Checks that an interstitial precached through the ad adaptor reaches the listener only while the
 * adaptor is resumed. The listener turns each callback into a line of text in m_events, and each
 * step drains the main looper so that callbacks posted there arrive before the assertion. While
 * paused, a show request adds nothing to the list. After resume, the same request adds a shown
 * event and then a dismissed event.
 */
package com.alsatec.dev.sonicdash.plugin.ads;

import com.burstly.lib.component.IBurstlyAdaptorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Flurry interstitials through the Burstly adaptor, shown only while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class FlurryAdaptorTest
{
  /**
   * Callbacks recorded as text in arrival order; each assertion compares the whole list, so one
   * extra or missing event fails it.
   */
  private final List<String> m_events = new ArrayList<>();

  private final IBurstlyAdaptorListener m_listener = new IBurstlyAdaptorListener()
  {
    public void didLoad(String networkName, boolean isInterstitial) { m_events.add("loaded " + networkName); }
    public void failedToLoad(String networkName, boolean isInterstitial, String reason) { m_events.add("failed " + reason); }
    public void shownFullscreen(FullscreenInfo info) { m_events.add("shown " + info); }
    public void dismissedFullscreen(FullscreenInfo info) { m_events.add("dismissed " + info); }
    public void adWasClicked(String networkName, boolean isInterstitial) { m_events.add("clicked"); }
  };

  @Test
  public void precachedAdIsShownOnlyWhileRunning()
  {
    FlurryAdaptor adaptor = new FlurryAdaptor("Flurry", RuntimeEnvironment.getApplication());
    adaptor.setAdaptorListener(m_listener);
    // A transaction is opened before precaching; here it is opened with no argument.
    adaptor.startTransaction(null);
    adaptor.precacheInterstitialAd();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("loaded Flurry"), m_events);

    adaptor.pause();
    // Show request while paused: the following assertion expects the list to stay at the single
    // load event.
    adaptor.showPrecachedInterstitialAd();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("loaded Flurry"), m_events);

    adaptor.resume();
    adaptor.showPrecachedInterstitialAd();
    ShadowLooper.idleMainLooper();
    // The adaptor ends the shown ad itself, so the dismissal follows at once without any further
    // call.
    assertEquals(Arrays.asList("loaded Flurry", "shown Flurry interstitial", "dismissed Flurry interstitial"), m_events);
  }
}
