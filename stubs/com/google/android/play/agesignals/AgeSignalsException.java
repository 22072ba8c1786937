// Stand-in for Google Play's Age Signals error (the Play Store's age service, not served).
package com.google.android.play.agesignals;

public class AgeSignalsException extends Exception
{
  private final int m_errorCode;

  public AgeSignalsException(int errorCode, String message)
  {
    super(message + " (" + errorCode + ")");
    m_errorCode = errorCode;
  }

  public int getErrorCode() { return m_errorCode; }
}
