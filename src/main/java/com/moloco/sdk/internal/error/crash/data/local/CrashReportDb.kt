/*
 * Keeps one process-wide Room database for crash reports and exposes its DAO. The database is
 * opened on first use against the application context and reused after that.
 */
package com.moloco.sdk.internal.error.crash.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

internal abstract class CrashReportDb : RoomDatabase() {

    abstract fun crashReportDao(): CrashReportDao

    companion object {
        private const val DB_NAME = "moloco-crash-reports-db"

        @Volatile
        private var instance: CrashReportDb? = null

        fun getDatabase(context: Context): CrashReportDb {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second read inside the lock stops two threads from each building one.
            return instance ?: synchronized(this) {
                var nullableInstance: CrashReportDb? = instance

                if (nullableInstance == null) {
                    nullableInstance = Room.databaseBuilder(
                        context.applicationContext,
                        CrashReportDb::class.java,
                        DB_NAME,
                    )
                        .allowMainThreadQueries()
                        .build()

                    instance = nullableInstance
                }

                nullableInstance
            }
        }
    }
}
