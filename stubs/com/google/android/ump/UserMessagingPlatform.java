// Stand-in for Google's User Messaging Platform entry point (a consent service, not served): the
// consent state and the form of ConsentInformation and ConsentForm here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform
{
  public static ConsentInformation getConsentInformation(Context context) { return new ConsentInformation(context); }

  public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
  {
    ConsentInformation information = new ConsentInformation(activity);
    if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
      ConsentForm.show(activity, information, listener);
    else
      activity.runOnUiThread(() -> listener.onConsentFormDismissed(null));
  }

  public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
  {
    ConsentForm.show(activity, new ConsentInformation(activity), listener);
  }
}
