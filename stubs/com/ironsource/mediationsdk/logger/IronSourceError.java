// Stand-in for ironSource LevelPlay (an ad service, not served): an error code and message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
  private final int m_code;
  private final String m_message;

  public IronSourceError(int code, String message)
  {
    m_code = code;
    m_message = message;
  }

  public int getErrorCode() { return m_code; }
  public String getErrorMessage() { return m_message; }

  @Override
  public String toString() { return m_code + ": " + m_message; }
}
