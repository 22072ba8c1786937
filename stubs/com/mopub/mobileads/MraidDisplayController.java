// Stand-in for the MoPub SDK (an ad service, retired and not served): tells the ad's script the
// screen size once its page is ready.
package com.mopub.mobileads;

class MraidDisplayController
{
  private final MraidView m_view;

  MraidDisplayController(MraidView view) { m_view = view; }

  protected void initializeJavaScriptState()
  {
    m_view.injectJavaScript("window.mraidbridge.fireChangeEvent({screenSize: {width: "
        + m_view.getResources().getDisplayMetrics().widthPixels + ", height: "
        + m_view.getResources().getDisplayMetrics().heightPixels + "}});");
  }
}
