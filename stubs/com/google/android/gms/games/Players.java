// Stand-in for Play Games' players API (sign-in service, not served): the one local player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
  private static void check(GoogleApiClient client)
  {
    if (!client.isConnected())
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
  }

  public Player getCurrentPlayer(GoogleApiClient client)
  {
    check(client);
    return new Player(Games.LOCAL_PLAYER_ID, Games.LOCAL_PLAYER_NAME);
  }

  public String getCurrentPlayerId(GoogleApiClient client)
  {
    check(client);
    return Games.LOCAL_PLAYER_ID;
  }
}
