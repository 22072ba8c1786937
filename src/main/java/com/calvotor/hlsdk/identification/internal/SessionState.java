package com.calvotor.hlsdk.identification.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.calvotor.hlsdk.network.Connectivity;

import java.util.UUID;

/**
 * The current session: its identifier (null outside a session), its start in seconds since boot,
 * its length and the total play time in seconds, the bytes moved during it, and whether it is the
 * first session of the install or the first since the game's version changed. The total and the
 * last version are kept in the game's private preferences.
 */
public final class SessionState
{
    private static final String PREFERENCES = "hlsdk.session";
    private static final String TOTAL_PLAY_TIME = "total_play_time";
    private static final String VERSION = "version";

    private static volatile String sIdentifier = null;
    private static long sStartTime = 0;
    private static long sEndTime = -1;
    private static long sPreviousPlayTime = 0;
    private static long sStartRx = 0;
    private static long sStartTx = 0;
    private static boolean sInitialSession = false;
    private static boolean sUpdatedSession = false;

    private static long now()
    {
        return SystemClock.elapsedRealtime() / 1000;
    }

    static void start(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String version = null;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e) {}

        sInitialSession = !preferences.contains(VERSION);
        sUpdatedSession = !sInitialSession && !String.valueOf(version).equals(preferences.getString(VERSION, null));
        sPreviousPlayTime = preferences.getLong(TOTAL_PLAY_TIME, 0);
        preferences.edit().putString(VERSION, String.valueOf(version)).commit();

        sStartTime = now();
        sEndTime = -1;
        sStartRx = Connectivity.getBytesRx();
        sStartTx = Connectivity.getBytesTx();
        sIdentifier = UUID.randomUUID().toString();
    }

    static void end()
    {
        sEndTime = now();
    }

    static void close(Context context)
    {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(TOTAL_PLAY_TIME, totalPlayTime()).commit();
        sIdentifier = null;
    }

    public static String identifier()
    {
        return sIdentifier;
    }

    /**
     * The session identifier under the given prefix, e.g. "PING-<session>"; null outside a session.
     */
    public static String identifier(String prefix)
    {
        String identifier = sIdentifier;
        return (identifier == null) ? null : prefix + "-" + identifier;
    }

    public static long sessionStartTime()
    {
        return sStartTime;
    }

    public static long sessionLength()
    {
        if (sIdentifier == null) return 0;
        return ((sEndTime < 0) ? now() : sEndTime) - sStartTime;
    }

    public static long totalPlayTime()
    {
        return sPreviousPlayTime + sessionLength();
    }

    /**
     * Bytes received since the session started, or -1 where the device does not count them.
     */
    public static long bytesRx()
    {
        long rx = Connectivity.getBytesRx();
        return (rx < 0 || sStartRx < 0) ? -1 : rx - sStartRx;
    }

    public static long bytesTx()
    {
        long tx = Connectivity.getBytesTx();
        return (tx < 0 || sStartTx < 0) ? -1 : tx - sStartTx;
    }

    public static boolean initialSession()
    {
        return sInitialSession;
    }

    public static boolean updatedSession()
    {
        return sUpdatedSession;
    }
}
