/*
 * Holds default values for loading screens, polling cooldowns, retries, HTTP timeouts, local
 * notification timing, analytics and core asset paths; like the constants class it is static only
 * and cannot be instantiated.
 */
package com.solvefen.lib.propeller;

/* package */ final class PropellerSDKDefault {
    // default loading screen settings
    public static final long TIMEOUT_LOADING_SCREEN = 180;
    public static final String PORTRAIT_LOADING_SCREEN = "";
    public static final String LANDSCAPE_LOADING_SCREEN = "";

    public static final String COLOR_LOADING_SCREEN = "#021525";

    public static final String LOCALIZATION_DATA = "default";

    // default timing values used to manage data polling frequency
    public static final long COOLDOWN_SYNC_TOURNAMENT_INFO = 60 * 15;
    /**
     * These products come to 60 * 15 = 900, 60 * 3 = 180 and 60 * 60 * 24 = 86400, which are 15
     * minutes, 3 minutes and one day when read as seconds.
     */
    public static final long COOLDOWN_SYNC_USER_VALUES     = 60 * 3;
    public static final long COOLDOWN_SYNC_CHALLENGE_COUNTS = 60 * 3;
    public static final long COOLDOWN_REQUEST_DYNAMIC_DATA = 60 * 60 * 24;

    public static final long REQUEST_RETRY_LIMIT_SUBMIT_MATCH_RESULT = -1;
    public static final long REQUEST_RETRY_DELAY_SUBMIT_MATCH_RESULT = 30000;

    // default values used in network requests
    public static final int HTTP_CONNECTION_TIMEOUT = 45000;
    public static final int HTTP_READ_TIMEOUT = 45000;
    public static final int HTTP_MAX_RETRIES = 3;

    // default values used by the local notification manager
    public static final int LOCAL_NOTIFICATION_OFF_HOUR_START = 0;
    public static final int LOCAL_NOTIFICATION_OFF_HOUR_END = 7;
    /**
     * Both offsets are negative, -86400 and -10800, so adding them to a tournament start or end
     * time gives an earlier moment, one day and three hours before when counted in seconds.
     */
    public static final long LOCAL_NOTIFICATION_TOURNAMENT_START_WARN_OFFSET = -60 * 60 * 24;
    public static final long LOCAL_NOTIFICATION_TOURNAMENT_END_WARN_OFFSET = -60 * 60 * 3;

    /**
     * The only field here without final, so any code in the package can reassign it at runtime and
     * every later reader sees the new value.
     */
    public static long TRANSACTION_ACKNOWLEDGEMENT_AUTO_DISCONNECT_DELAY    = 10000;

    public static final long SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT = 0;

    public static final long LOADING_UPDATE_TIMER_GRAIN = 100;

    public static final String ANALYTICS_API_URL = "https://analytics.solvefen.com";

    public static final long ANALYTICS_SAMPLING_FACTOR = 1;

    public static final int MAX_CACHED_ANALYTICS_EVENTS = 75;

    public static final String DYNAMICS_CORE_PATH = "/dynamics/core/release";
    public static final String IGNITE_CORE_PATH = "/ignite/core/release";

    // private constructor

    private PropellerSDKDefault() {
        throw new AssertionError("Cannot instantiate " + getClass().getSimpleName());
    }
}
