// Stand-in for the MoPub SDK (an ad service, retired and not served): the web view an MRAID ad
// runs in. Events reach the ad's script as JavaScript through window.mraidbridge, and each
// script sent is printed; commands it does not know are answered as completed.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

import java.net.URI;

public class MraidView extends WebView
{
  public enum PlacementType { INLINE, INTERSTITIAL }

  public interface MraidListener
  {
    void onReady(MraidView view);
  }

  private boolean mHasFiredReadyEvent;
  private final MraidDisplayController mDisplayController;
  private final PlacementType mPlacementType;
  private boolean mIsVisible;
  private boolean mClicked;
  private MraidListener mListener;

  public MraidView(Context context) { this(context, PlacementType.INTERSTITIAL); }

  public MraidView(Context context, PlacementType placementType)
  {
    super(context);
    mPlacementType = placementType;
    mDisplayController = new MraidDisplayController(this);
  }

  public MraidListener getMraidListener() { return mListener; }

  public boolean wasClicked() { return mClicked; }

  void injectJavaScript(String script)
  {
    System.out.println("MraidView script " + script);
    loadUrl("javascript:" + script);
  }

  private void fireChangeEventForProperty(MraidProperty property)
  {
    injectJavaScript("window.mraidbridge.fireChangeEvent({" + property.toJsonPair() + "});");
  }

  protected void fireReadyEvent() { injectJavaScript("window.mraidbridge.fireReadyEvent();"); }

  protected void fireNativeCommandCompleteEvent(String command)
  {
    injectJavaScript("window.mraidbridge.nativeCallComplete('" + command + "');");
  }

  private boolean tryCommand(URI uri)
  {
    fireNativeCommandCompleteEvent(uri.getHost());
    return true;
  }
}
