// Stand-in for Play Games (sign-in service, not served): one local player, with achievements and
// snapshots kept in memory for the run.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Unlike Play Games, signOut here only logs and returns an OK status, leaving the client
 * connected.
 */
public final class Games
{
  public static final String LOCAL_PLAYER_ID = "local-player";
  public static final String LOCAL_PLAYER_NAME = "Local Player";

  public static final Object API = new Object();
  public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
  public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";

  public static final Players Players = new Players();
  public static final Achievements Achievements = new Achievements();
  public static final Snapshots Snapshots = new Snapshots();

  public static PendingResult<Status> signOut(GoogleApiClient client)
  {
    System.out.println("Play Games: signed out " + LOCAL_PLAYER_ID);
    return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
  }
}
