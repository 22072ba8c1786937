package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.identification.internal.SessionListener;

/**
 * Relays session foreground/background changes from SessionListener to the metrics Handler, Ping
 * and Data; construction registers it, close() must be called to unregister.
 */
public class Session extends SessionListener
{
  private Data mData = null;
  private Ping mPing = null;
  private Handler mHandler = null;

  public Session(Handler handler, Data data, Ping ping)
  {
    mData = data;
    mPing = ping;
    mHandler = handler;
    registerInterest(this);
  }

  public void close()
  {
    // Unregisters before clearing fields; a session event arriving after close would hit null
    // fields.
    unregisterInterest(this);
    mData = null;
    mPing = null;
    mHandler = null;
  }

  public void sessionEventChangedToBackGround()
  {
    // Log session end events
    mHandler.logInternalSessionEndEvents();

    // Send ping end session info
    mPing.endSession();

    // Send metrics end session info
    mData.endSession();
  }

  /**
   * Start runs in reverse of end order: data and ping open before the handler logs start events.
   */
  public void sessionEventChangedToForeGround()
  {
    // Send metrics start session info
    mData.startSession();

    // Send ping start session info
    mPing.startSession();

    // Log session start events
    mHandler.logInternalSessionStartEvents();
  }
}
