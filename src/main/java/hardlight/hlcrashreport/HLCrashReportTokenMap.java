package hardlight.hlcrashreport;

/**
 * HLUnity CrashReport Token Map
 */

public class HLCrashReportTokenMap {
    // Crash Log tags
    public static final String CRASHREPORT_LOG_TAG = "hlcrashreport";
}
