package com.solvefen.lib.propeller;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer that runs its task once after a timeout, or repeatedly, and can be stopped and
 * started again.
 */
final class PropellerSDKTimer extends Timer {

    private final Runnable mRunnable;
    private final long mDelay;
    private final long mPeriod;
    private final boolean mRepeat;
    private TimerTask mTask;

    /**
     * @param timeoutSeconds the timeout in seconds (the dynamic-data timeouts are in seconds)
     */
    PropellerSDKTimer(Runnable runnable, long timeoutSeconds) {
        this(runnable, timeoutSeconds * 1000L, 0, false);
    }

    /**
     * @param delay  the delay before the first run, in milliseconds
     * @param period the time between runs when repeating, in milliseconds
     */
    PropellerSDKTimer(Runnable runnable, long delay, long period, boolean repeat) {
        super(true);
        mRunnable = runnable;
        mDelay = delay;
        mPeriod = period;
        mRepeat = repeat;
    }

    synchronized void start() {
        stop();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mRunnable.run();
            }
        };
        if (mRepeat) {
            schedule(mTask, mDelay, mPeriod);
        } else {
            schedule(mTask, mDelay);
        }
    }

    synchronized void stop() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
            purge();
        }
    }
}
