// Stand-in for Google Play services' connection result (sign-in service, not served).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
  private final int m_errorCode;

  public ConnectionResult(int errorCode) { m_errorCode = errorCode; }

  public int getErrorCode() { return m_errorCode; }

  /** The stand-in has no sign-in screen, so no failure can be resolved by one. */
  public boolean hasResolution() { return false; }

  public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
  {
    throw new IntentSender.SendIntentException("no sign-in screen");
  }
}
