// Stand-in for Google's User Messaging Platform error (a consent service, not served).
package com.google.android.ump;

public class FormError
{
  public static final class ErrorCode
  {
    public static final int INTERNAL_ERROR = 1;
    public static final int INTERNET_ERROR = 2;
    public static final int INVALID_OPERATION = 3;
    public static final int TIME_OUT = 4;
  }

  private final int m_code;
  private final String m_message;

  FormError(int code, String message)
  {
    m_code = code;
    m_message = message;
  }

  public int getErrorCode() { return m_code; }

  public String getMessage() { return m_message; }
}
