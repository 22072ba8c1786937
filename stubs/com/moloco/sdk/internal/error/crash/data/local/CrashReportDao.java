// Stand-in for the ad SDK's (moloco) crash report DAO (Room generates its implementation).
package com.moloco.sdk.internal.error.crash.data.local;

public interface CrashReportDao {
    long insert(CrashReportEntity report);
    CrashReportEntity get(long id);
    void delete(long id);
    void recordAttempt(long id, long notBeforeMs);
}
