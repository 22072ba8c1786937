// Stand-in for Google Play services' status (sign-in service, not served).
package com.google.android.gms.common.api;

public class Status implements Result
{
  private final int m_statusCode;

  public Status(int statusCode) { m_statusCode = statusCode; }

  public int getStatusCode() { return m_statusCode; }

  public boolean isSuccess() { return m_statusCode == 0; }

  @Override
  public Status getStatus() { return this; }
}
