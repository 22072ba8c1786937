package com.calvotor.gamelib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import hardlight.hlcore.HLOutput;

/**
 * Keeps the connection to Google Play Games for the game activity: connects when the activity
 * starts (unless the player signed out for good), disconnects when it stops, handles the result
 * of the sign-in screen (request code 9001) and tells the listener how sign-in ended.
 */
public final class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
  public interface GameHelperListener
  {
    void onSignInFailed();
    void onSignInSucceeded();
  }

  public static final int CLIENT_GAMES = 1;
  public static final int CLIENT_SNAPSHOT = 2;
  static final int RC_RESOLVE = 9001;
  private static final String PREF_SIGNED_OUT = "gpg_signed_out";

  private Activity m_activity;
  private GameHelperListener m_listener;
  private GoogleApiClient m_client;
  private boolean m_debugLog = false;
  private String m_debugTag = "GameHelper";
  private boolean m_connecting = false;

  public void enableDebugLog(boolean enabled, String tag)
  {
    m_debugLog = enabled;
    m_debugTag = tag;
  }

  private void debugLog(String message)
  {
    if (m_debugLog)
      HLOutput.Log(m_debugTag, "GameHelper: " + message);
  }

  /** The listener is also the activity whose lifecycle drives the connection. */
  public void setup(GameHelperListener listener, int clientsToUse, String[] additionalScopes)
  {
    m_listener = listener;
    m_activity = (Activity) listener;
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_activity, this, this);
    if ((clientsToUse & CLIENT_GAMES) != 0)
      builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
    if ((clientsToUse & CLIENT_SNAPSHOT) != 0)
      builder.addScope(Games.SCOPE_APPFOLDER);
    if (additionalScopes != null)
      for (String scope : additionalScopes)
        builder.addScope(scope);
    m_client = builder.build();
    debugLog("setup, clients " + clientsToUse);
  }

  public GoogleApiClient getGamesClient() { return m_client; }

  public GoogleApiClient getSaveGameClient() { return m_client; }

  public boolean isSignedIn() { return m_client != null && m_client.isConnected(); }

  public boolean isSigningIn() { return m_connecting; }

  private SharedPreferences prefs()
  {
    return m_activity.getSharedPreferences("GameHelper", Activity.MODE_PRIVATE);
  }

  public void onStart()
  {
    if (prefs().getBoolean(PREF_SIGNED_OUT, false)) {
      debugLog("onStart: signed out earlier, not connecting");
      return;
    }
    connect();
  }

  public void onStop()
  {
    debugLog("onStop: disconnecting");
    m_connecting = false;
    if (m_client != null && m_client.isConnected())
      m_client.disconnect();
  }

  private void connect()
  {
    if (m_client.isConnected() || m_connecting)
      return;
    debugLog("connecting");
    m_connecting = true;
    m_client.connect();
  }

  public void beginUserInitiatedSignIn()
  {
    prefs().edit().putBoolean(PREF_SIGNED_OUT, false).apply();
    if (m_client.isConnected()) {
      m_listener.onSignInSucceeded();
      return;
    }
    connect();
  }

  /** @param onlyThisSession false also keeps the game from signing in on its next starts */
  public void signOut(boolean onlyThisSession)
  {
    if (!onlyThisSession)
      prefs().edit().putBoolean(PREF_SIGNED_OUT, true).apply();
    m_connecting = false;
    if (m_client.isConnected()) {
      Games.signOut(m_client);
      m_client.disconnect();
    }
    debugLog("signed out");
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode != RC_RESOLVE)
      return;
    if (resultCode == Activity.RESULT_OK) {
      debugLog("resolution succeeded, connecting again");
      connect();
    } else {
      debugLog("resolution ended with " + resultCode);
      m_listener.onSignInFailed();
    }
  }

  @Override
  public void onConnected(Bundle connectionHint)
  {
    debugLog("connected");
    m_connecting = false;
    m_listener.onSignInSucceeded();
  }

  @Override
  public void onConnectionSuspended(int cause)
  {
    debugLog("connection suspended, " + cause);
    connect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result)
  {
    m_connecting = false;
    debugLog("connection failed, " + result.getErrorCode());
    if (result.hasResolution()) {
      try {
        result.startResolutionForResult(m_activity, RC_RESOLVE);
        return;
      } catch (IntentSender.SendIntentException e) {
        debugLog("resolution could not start");
      }
    }
    m_listener.onSignInFailed();
  }
}
