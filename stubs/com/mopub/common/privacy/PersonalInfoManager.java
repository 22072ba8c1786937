// Stand-in for the MoPub SDK (an ad service, retired and not served): keeps the user's consent
// (GDPR applies here) and tells the subscribed listeners when it changes.
package com.mopub.common.privacy;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoManager
{
  private ConsentStatus m_status = ConsentStatus.UNKNOWN;
  private final ConsentData m_consentData = new ConsentData();
  private final List<ConsentStatusChangeListener> m_listeners = new ArrayList<>();

  /**
   * Fixed at true in this stub, unlike MoPub, which answers null while it does not yet know.
   */
  public Boolean gdprApplies() { return true; }

  public ConsentStatus getPersonalInfoConsentStatus() { return m_status; }

  public ConsentData getConsentData() { return m_consentData; }

  public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener)
  {
    if (listener != null && !m_listeners.contains(listener)) m_listeners.add(listener);
  }

  public void grantConsent()
  {
    m_consentData.m_consentedVersion = ConsentData.VERSION;
    m_consentData.m_consentedIabFormat = ConsentData.IAB_FORMAT;
    change(ConsentStatus.EXPLICIT_YES);
  }

  public void revokeConsent() { change(ConsentStatus.EXPLICIT_NO); }

  private void change(ConsentStatus status)
  {
    final ConsentStatus old = m_status;
    m_status = status;
    System.out.println("MoPub consent " + status.getValue());
    if (old == status) return;
    for (ConsentStatusChangeListener listener : new ArrayList<>(m_listeners))
      listener.onConsentStateChange(old, status, status == ConsentStatus.EXPLICIT_YES);
  }
}
