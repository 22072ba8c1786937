// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the session with its server.
package com.nativex.monetization.manager;

import java.util.UUID;

public class SessionManager {
    private static String sessionId;

    public static synchronized void createSession() { if (sessionId == null) sessionId = UUID.randomUUID().toString(); }
    public static synchronized void endSession() { sessionId = null; }
    public static synchronized boolean hasSession() { return sessionId != null; }
    public static synchronized String getSessionId() { return sessionId; }
}
