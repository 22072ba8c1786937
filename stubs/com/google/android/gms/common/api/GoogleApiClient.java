// Stand-in for Google Play services' API client (sign-in service, not served): connecting signs
// in the one local player of the Games stand-in; the callbacks come on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, connecting here always succeeds and posts onConnected with a null hint on
 * the main thread, and the failure listener is stored but never called.
 */
public class GoogleApiClient
{
  public interface ConnectionCallbacks
  {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener
  {
    void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
  }

  public static class Builder
  {
    private final Context m_context;
    private final ConnectionCallbacks m_callbacks;
    private final OnConnectionFailedListener m_failedListener;
    private final List<String> m_scopes = new ArrayList<>();

    public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
      m_context = context;
      m_callbacks = callbacks;
      m_failedListener = failedListener;
    }

    /**
     * The API argument is ignored.
     */
    public Builder addApi(Object api) { return this; }

    public Builder addScope(String scope) { m_scopes.add(scope); return this; }

    public GoogleApiClient build() { return new GoogleApiClient(this); }
  }

  private final Builder m_builder;
  private boolean m_connected;

  private GoogleApiClient(Builder builder) { m_builder = builder; }

  public Context getContext() { return m_builder.m_context; }

  public boolean isConnected() { return m_connected; }

  public void connect()
  {
    new Handler(Looper.getMainLooper()).post(() -> {
      m_connected = true;
      System.out.println("Play Games: signed in " + com.google.android.gms.games.Games.LOCAL_PLAYER_ID);
      m_builder.m_callbacks.onConnected(null);
    });
  }

  public void disconnect() { m_connected = false; }
}
