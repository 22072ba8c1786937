// Stand-in for the MoPub SDK (an ad service, retired and not served): consent states.
package com.mopub.common.privacy;

public enum ConsentStatus
{
  UNKNOWN("unknown"), EXPLICIT_YES("explicit_yes"), EXPLICIT_NO("explicit_no");

  private final String m_value;

  ConsentStatus(String value) { m_value = value; }

  public String getValue() { return m_value; }
}
