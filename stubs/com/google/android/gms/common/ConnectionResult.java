// Stand-in for Google Play services' connection result (sign-in service, not served).
package com.google.android.gms.common;

public class ConnectionResult
{
  private final int m_errorCode;

  public ConnectionResult(int errorCode) { m_errorCode = errorCode; }

  public int getErrorCode() { return m_errorCode; }
}
