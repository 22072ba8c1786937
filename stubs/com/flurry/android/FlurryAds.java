// Stand-in for Flurry ads (an ad service, retired and not served): a fetch answers on the main
// thread with an ad once ads are initialised and the ad space is named, else a failure; a fetched
// full-screen ad, when displayed, opens and closes at once.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class FlurryAds
{
  private static final Handler s_main = new Handler(Looper.getMainLooper());
  private static final Set<String> s_fetched = new HashSet<>();
  private static boolean s_initialised;
  private static FlurryAdListener s_listener;

  public static void initializeAds(Context context) { s_initialised = true; }

  public static void setAdListener(FlurryAdListener listener) { s_listener = listener; }

  public static void fetchAd(Context context, String adSpaceName, ViewGroup viewGroup, FlurryAdSize size)
  {
    System.out.println("FlurryAds.fetchAd(" + adSpaceName + ", " + size + ")");
    s_main.post(() -> {
      final boolean fetched = s_initialised && adSpaceName != null && !adSpaceName.isEmpty();
      if (fetched) s_fetched.add(adSpaceName);
      if (s_listener == null) return;
      if (fetched) s_listener.spaceDidReceiveAd(adSpaceName);
      else s_listener.spaceDidFailToReceiveAd(adSpaceName);
    });
  }

  public static void displayAd(Context context, String adSpaceName, ViewGroup viewGroup)
  {
    s_main.post(() -> {
      if (!s_fetched.contains(adSpaceName)) {
        if (s_listener != null) s_listener.onRenderFailed(adSpaceName);
        return;
      }
      if (s_listener != null && !s_listener.shouldDisplayAd(adSpaceName, FlurryAdType.WEB_TAKEOVER)) return;
      s_fetched.remove(adSpaceName);
      if (s_listener == null) return;
      s_listener.onAdOpened(adSpaceName);
      s_listener.onAdClosed(adSpaceName);
    });
  }
}
