// Stand-in for the MoPub SDK (an ad service, retired and not served): consent change callback.
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener
{
  void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation);
}
