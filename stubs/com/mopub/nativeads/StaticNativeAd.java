// Stand-in for the MoPub SDK (an ad service, retired and not served): a native ad's content.
package com.mopub.nativeads;

import android.view.View;

public class StaticNativeAd extends BaseNativeAd
{
  private String m_title, m_text, m_iconImageUrl, m_mainImageUrl, m_callToAction, m_clickDestinationUrl;
  private String m_privacyInformationIconClickThroughUrl, m_privacyInformationIconImageUrl;
  private Double m_starRating;

  public String getTitle() { return m_title; }
  public void setTitle(String title) { m_title = title; }
  public String getText() { return m_text; }
  public void setText(String text) { m_text = text; }
  public String getIconImageUrl() { return m_iconImageUrl; }
  public void setIconImageUrl(String url) { m_iconImageUrl = url; }
  public String getMainImageUrl() { return m_mainImageUrl; }
  public void setMainImageUrl(String url) { m_mainImageUrl = url; }
  public String getCallToAction() { return m_callToAction; }
  public void setCallToAction(String callToAction) { m_callToAction = callToAction; }
  public String getClickDestinationUrl() { return m_clickDestinationUrl; }
  public void setClickDestinationUrl(String url) { m_clickDestinationUrl = url; }
  public String getPrivacyInformationIconClickThroughUrl() { return m_privacyInformationIconClickThroughUrl; }
  public void setPrivacyInformationIconClickThroughUrl(String url) { m_privacyInformationIconClickThroughUrl = url; }
  public String getPrivacyInformationIconImageUrl() { return m_privacyInformationIconImageUrl; }
  public void setPrivacyInformationIconImageUrl(String url) { m_privacyInformationIconImageUrl = url; }
  public Double getStarRating() { return m_starRating; }
  public void setStarRating(Double starRating) { m_starRating = starRating; }

  private boolean m_impressionRecorded;

  public boolean isImpressionRecorded() { return m_impressionRecorded; }
  public void setImpressionRecorded() { m_impressionRecorded = true; }

  /** Called by the renderer on the view that shows the ad, and when it is taken off it. */
  public void prepare(View view) { }
  public void clear(View view) { }

  /** Called when the ad's view is clicked, and when it has been on screen long enough. */
  public void handleClick(View view) { }
  public void recordImpression(View view) { }
}
