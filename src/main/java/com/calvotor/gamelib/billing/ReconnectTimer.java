/*
 * Reconnect backoff starts at 1000 ms, doubles, and is capped at 900000 ms.
 */
package com.calvotor.gamelib.billing;

public class ReconnectTimer
{
    public static final long StartTimeMs = 1000L;
    public static final long MaxTimeMs = 900_000L;
    public static final long SkuDetailsReQueryTimeMs = 14_400_000L;
}
