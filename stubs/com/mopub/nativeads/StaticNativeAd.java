// Stand-in for the MoPub SDK (an ad service, retired and not served): a native ad's content.
package com.mopub.nativeads;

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
}
