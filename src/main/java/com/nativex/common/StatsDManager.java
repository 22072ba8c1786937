/*
 * Collects SDK timing and counter metrics and sends them to a StatsD server through one lazily
 * created NonBlockingStatsDClient. A caller stores a start time under a key with timestamp.
 * recordTime then works out the elapsed milliseconds, drops the key and hands the send to a new
 * thread. incrementCounter likewise sends counters off the caller's thread. All state sits in
 * static fields and one singleton. setUrl must supply a non-empty host before anything is timed or
 * sent, and release clears the timestamps, stops the client and turns reporting off.
 */
package com.nativex.common;

import android.content.Context;

import com.nativex.monetization.Constants;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClient;

import java.util.HashMap;
import java.util.Map;

public class StatsDManager {

    private static StatsDManager instance;
    /**
     * Null until setUrl runs; isEnabled treats null as false, so nothing is timed or sent before a
     * host is set.
     */
    private static Boolean enabled = null;
    private static String url = null;

    private StatsDClient client = null;
    /**
     * Start times in System.nanoTime units, keyed by metric name; an entry lives from timestamp
     * until recordTime consumes it.
     */
    private Map<String, Long> timestamps = null;

    /**
     * Registers itself as the singleton, so checkInstance only needs to call the constructor.
     */
    private StatsDManager() {
        instance = this;
        timestamps = new HashMap<String, Long>();
    }

    private static void checkInstance() {
        if (instance == null) {
            new StatsDManager();
        }
    }

    public static boolean isEnabled() {
        return (enabled == null ? false : enabled);
    }

    public static void timestamp(final String key) {
        if (isEnabled()) {
            checkInstance();
            instance.timestamps.put(key, System.nanoTime());
        }
    }

    /**
     * Unlike timestamp, this stores the session start even while reporting is disabled, so a later
     * recordTime can still find it once a url has been set.
     */
    public static void timestampCreateSession(){
        checkInstance();

        instance.timestamps.put(Constants.STATSD_CREATE_SESSION, System.nanoTime());
    }

    public static void recordTime(final String key) {

        if (isEnabled()) {
            checkInstance();

            Long timestamp = instance.timestamps.get(key);
            if (timestamp != null) {
                instance.timestamps.remove(key);
                // Converts nanoseconds to whole milliseconds; for example a 2,500,000,000 ns gap
                // gives 2500. The key was removed just above, so each start time is reported at
                // most once.
                final int recordTime = (int) ((System.nanoTime() - timestamp) / 1E06);

                Thread asyncThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeAsync(key, recordTime);
                    }
                });

                asyncThread.start();
            }
        }
    }

    /**
     * Same as recordTime(String), but the start time comes from the caller and must be a
     * System.nanoTime value; no stored timestamp is read or removed.
     */
    public static void recordTime(final String key, final long timestamp) {

        if (isEnabled()) {
            checkInstance();

                final int recordTime = (int) ((System.nanoTime() - timestamp) / 1E06);

                Thread asyncThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeAsync(key, recordTime);
                    }
                });

                asyncThread.start();
        }
    }

    /**
     * Synchronized so concurrent sender threads create only one client; it is built with the url
     * current at first use and port 8125.
     */
    private static synchronized StatsDClient getClient() {
        checkInstance();

        if (instance.client == null) {
            instance.client = new NonBlockingStatsDClient("Mobile.MonetizationSDK.Android",
                    url, // host
                    8125); // port
        }
        return instance.client;
    }

    private static void recordTimeAsync(final String key, int recordTime) {
        // Send failures are logged as warnings and go no further than the sending thread.
        try {
            if (isEnabled()) {
                checkInstance();

                // Durations of 0 ms or less, such as work finishing within one millisecond, are
                // not sent.
                if (recordTime > 0) {
                    Log.i("StatsD " + key + " recordTime: " + recordTime);
                    getClient().time(key, recordTime);
                }
            }
        } catch (Exception e) {
            Log.w("SDK Performance: Failed to log " + key + " execution time.", e);

        }
    }

    public static boolean hasTimestamp(String key) {

        boolean hasTimestamp = false;
        if (isEnabled()) {
            checkInstance();
            hasTimestamp = instance.timestamps.containsKey(key);
        }
        return hasTimestamp;
    }

    /**
     * Always starts a thread; the enabled check happens inside it, so even a disabled manager
     * starts one thread per call.
     */
    public static void incrementCounter(final String key) {
        Thread asyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                incrementCounterAsync(key);
            }
        });

        asyncThread.start();
    }

    private static void incrementCounterAsync(final String key) {
        try {
            if (isEnabled()) {
                checkInstance();

                getClient().increment(key);
            }
        } catch (Exception e) {
            Log.w("SDK Performance: Failed to increment " + key + " counter", e);
        }
    }

    public static void release() {
        if(instance != null) {
            instance.timestamps.clear();
            try {
                // Any exception from stopping, including when no client was ever created, is
                // ignored so the reset below still runs.
                instance.client.stop();
            } catch (Exception e) {
                // do nothing
            }
            instance = null;
        }
        // Sets enabled to false rather than null; isEnabled treats both alike.
        enabled = false;
        url = null;
    }

    public static void setUrl(String url) {
        // The test package always reports to a fixed host
        Context context = MonetizationSharedDataManager.getContext();
        // For one specific application package, the passed url is replaced with a fixed host.
        if(context != null && context.getPackageName().equals("com.test")) {
            url = "metrics.example";
        }
        // An empty url turns reporting off and drops all stored timestamps through release.
        if (!Utilities.stringIsEmpty(url)) {
            StatsDManager.url = url;
            StatsDManager.enabled = true;
        } else
            release();
    }
}
