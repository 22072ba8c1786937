// Stand-in for ironSource's older mediation SDK (an ad service, not served): its logger, to Android's log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager extends IronSourceLogger {
    private static final IronSourceLoggerManager INSTANCE = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() { return INSTANCE; }

    @Override public void log(IronSourceTag tag, String message, int level) {
        Log.println(level >= 3 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO, "ironSource " + tag, message);
    }
}
