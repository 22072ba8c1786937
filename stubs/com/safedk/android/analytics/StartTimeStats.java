// Stand-in for SafeDK (an SDK-monitoring layer compiled into other SDKs' bytecode; not served): the timings of the monitored SDKs' calls (start and stop of each signature).
package com.safedk.android.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class StartTimeStats {
    private static final StartTimeStats INSTANCE = new StartTimeStats();
    private final Map<String, Long> started = new HashMap<>();
    private final Map<String, Long> total = new HashMap<>();

    public static StartTimeStats getInstance() { return INSTANCE; }

    public synchronized void startMeasure(String sdk, String signature) {
        started.put(signature, SystemClock.elapsedRealtime());
    }

    public synchronized void stopMeasure(String signature) {
        Long start = started.remove(signature);
        if (start != null) total.merge(signature, SystemClock.elapsedRealtime() - start, Long::sum);
    }
}
