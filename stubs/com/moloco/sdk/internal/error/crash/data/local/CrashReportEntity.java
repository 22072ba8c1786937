// Stand-in for the ad SDK's (moloco) stored crash report: one row of crash_reports.
package com.moloco.sdk.internal.error.crash.data.local;

public class CrashReportEntity {
    public long id;
    public String eventId, reportJson, crashAppVersion, reportingUrl;
    public long crashTimestampMs, notBeforeMs, createdAtMs;
    public int attemptCount;
}
