package com.calvotor.hlsdk.identification.internal;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the game goes to the background (the session ends) and comes back to the foreground
 * (a new session starts). The game's activity hands on its pause and resume; a listener registered
 * during a session is told at once that the session is in the foreground.
 */
public abstract class SessionListener
{
    private static final CopyOnWriteArrayList<SessionListener> sListeners = new CopyOnWriteArrayList<SessionListener>();
    private static boolean sForeground = false;

    public abstract void sessionEventChangedToBackGround();

    public abstract void sessionEventChangedToForeGround();

    public static void registerInterest(SessionListener listener)
    {
        sListeners.add(listener);
        if (sForeground) listener.sessionEventChangedToForeGround();
    }

    public static void unregisterInterest(SessionListener listener)
    {
        sListeners.remove(listener);
    }

    public static synchronized void changedToForeGround()
    {
        if (sForeground) return;
        SessionState.start(Properties.context());
        sForeground = true;
        for (SessionListener listener : sListeners) listener.sessionEventChangedToForeGround();
    }

    public static synchronized void changedToBackGround()
    {
        if (!sForeground) return;
        sForeground = false;
        SessionState.end();
        for (SessionListener listener : sListeners) listener.sessionEventChangedToBackGround();
        SessionState.close(Properties.context());
    }
}
