// Stand-in for the MoPub SDK (an ad service, retired and not served): the vendor list versions;
// the consented ones are those current when consent was last granted.
package com.mopub.common.privacy;

public class ConsentData
{
  static final String VERSION = "1";
  static final String IAB_FORMAT = "iab-1";
  String m_consentedVersion;
  String m_consentedIabFormat;

  public String getCurrentVendorListVersion() { return VERSION; }
  public String getCurrentVendorListIabFormat() { return IAB_FORMAT; }
  public String getConsentedVendorListVersion() { return m_consentedVersion; }
  public String getConsentedVendorListIabFormat() { return m_consentedIabFormat; }
}
