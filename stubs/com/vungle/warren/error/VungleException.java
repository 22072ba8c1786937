// Stand-in for the Vungle SDK (an ad service, not served): an SDK error.
package com.vungle.warren.error;

public class VungleException extends Exception
{
  public VungleException(String message) { super(message); }
}
