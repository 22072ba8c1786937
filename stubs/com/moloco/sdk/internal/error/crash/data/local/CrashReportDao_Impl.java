// Stand-in for the ad SDK's (moloco) crash report DAO as Room generates it, on the table that
// CrashReportDb_Impl creates.
package com.moloco.sdk.internal.error.crash.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Collections;
import java.util.List;

public final class CrashReportDao_Impl implements CrashReportDao {
    private final RoomDatabase __db;

    public CrashReportDao_Impl(RoomDatabase db) { __db = db; }

    /**
     * Uses the open helper's database directly, so none of RoomDatabase's own checks run. Room's
     * generated DAOs go through RoomDatabase, which throws on a main-thread query unless
     * main-thread queries are allowed.
     */
    private SupportSQLiteDatabase db() { return __db.getOpenHelper().getWritableDatabase(); }

    @Override public long insert(CrashReportEntity r) {
        ContentValues v = new ContentValues();
        v.put("event_id", r.eventId);
        v.put("report_json", r.reportJson);
        v.put("crash_app_version", r.crashAppVersion);
        v.put("reporting_url", r.reportingUrl);
        v.put("crash_timestamp_ms", r.crashTimestampMs);
        v.put("attempt_count", r.attemptCount);
        v.put("not_before_ms", r.notBeforeMs);
        v.put("created_at_ms", r.createdAtMs);
        return db().insert("crash_reports", SQLiteDatabase.CONFLICT_REPLACE, v);
    }

    @Override public CrashReportEntity get(long id) {
        try (Cursor c = db().query("SELECT * FROM `crash_reports` WHERE `id` = ?", new Object[] {id})) {
            if (!c.moveToFirst()) return null;
            CrashReportEntity r = new CrashReportEntity();
            r.id = c.getLong(c.getColumnIndexOrThrow("id"));
            r.eventId = c.getString(c.getColumnIndexOrThrow("event_id"));
            r.reportJson = c.getString(c.getColumnIndexOrThrow("report_json"));
            r.crashAppVersion = c.getString(c.getColumnIndexOrThrow("crash_app_version"));
            r.reportingUrl = c.getString(c.getColumnIndexOrThrow("reporting_url"));
            r.crashTimestampMs = c.getLong(c.getColumnIndexOrThrow("crash_timestamp_ms"));
            r.attemptCount = c.getInt(c.getColumnIndexOrThrow("attempt_count"));
            r.notBeforeMs = c.getLong(c.getColumnIndexOrThrow("not_before_ms"));
            r.createdAtMs = c.getLong(c.getColumnIndexOrThrow("created_at_ms"));
            return r;
        }
    }

    @Override public void delete(long id) {
        db().execSQL("DELETE FROM `crash_reports` WHERE `id` = ?", new Object[] {id});
    }

    @Override public void recordAttempt(long id, long notBeforeMs) {
        db().execSQL("UPDATE `crash_reports` SET `attempt_count` = `attempt_count` + 1, `not_before_ms` = ? WHERE `id` = ?",
                new Object[] {notBeforeMs, id});
    }

    public static List<Class<?>> getRequiredConverters() { return Collections.emptyList(); }
}
