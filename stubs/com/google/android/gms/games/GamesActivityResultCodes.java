// Stand-in for Play Games' activity result codes (sign-in service, not served).
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
  public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
