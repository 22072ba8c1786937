/*
 * Runs as a WorkManager coroutine job that uploads one stored crash report, named by a row id and
 * event id in the input data. It first reads the tri-state delivery flag from the last-known
 * config. If the flag is true, it hands the row to the delivery component and maps each outcome to
 * a WorkManager Result. Unknown config and thrown errors are retried until MAX_RUN_ATTEMPTS is
 * reached.
 */
package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.moloco.sdk.internal.MolocoLogger

internal class CrashReportUploadWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            val rowId = inputData.getLong(ROW_ID_KEY, NO_ROW_ID)
            val eventId = inputData.getString(EVENT_ID_KEY)

            val deliveryEnabled = CrashReportConfigGate.isDeliveryEnabled(applicationContext)
            // Tri-state: true / false / null (config not yet known).
            val isEnabled = deliveryEnabled
            if (isEnabled == false) {
                // Config says delivery is disabled — stop.
                MolocoLogger.info(TAG, "Crash report delivery disabled by last-known config — stopping")
                Result.failure()
            } else if (isEnabled == null) {
                // Config not yet known. Retry with backoff until MAX_RUN_ATTEMPTS is reached.
                MolocoLogger.info(TAG, "Crash report delivery deferred — config not yet known")
                // runAttemptCount is 0 on the first run and rises by one per retry, so with
                // MAX_RUN_ATTEMPTS = 10 the eleventh run gives up.
                if (runAttemptCount >= MAX_RUN_ATTEMPTS) {
                    Result.failure()
                } else {
                    Result.retry()
                }
            } else if (rowId == NO_ROW_ID || eventId == null) {
                Result.success()
            } else {
                // enabled == true
                val outcome = DeliveryFactory.deliveryProvider().invoke(applicationContext).deliver(rowId, "workmanager")
                when (outcome) {
                    is DeliveryResult.Delivered -> Result.success()
                    is DeliveryResult.Dropped -> {
                        MolocoLogger.info(TAG, "Crash report dropped: ${outcome.reason()}")
                        Result.success()
                    }
                    is DeliveryResult.RetryAfter -> {
                        // The outcome's delay from now becomes notBeforeMs in deferUpload, which
                        // compares it with the current wall-clock time.
                        deferUpload(rowId, eventId, System.currentTimeMillis() + outcome.delayMs())
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Log and retry until MAX_RUN_ATTEMPTS is reached.
            MolocoLogger.error(TAG, "Crash report delivery attempt failed", throwable)
            if (runAttemptCount >= MAX_RUN_ATTEMPTS) {
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }

    /**
     * If notBeforeMs is in the future, it schedules a fresh job for the remaining time and ends
     * this one. For example, now = 1000 and notBeforeMs = 6000 gives delayMs = 5000. A null or
     * past value falls back to WorkManager's own backoff retry.
     */
    fun deferUpload(rowId: Long, eventId: String, notBeforeMs: Long?): Result {
        val now = System.currentTimeMillis()
        return if (notBeforeMs != null && notBeforeMs > now) {
            // Re-enqueue with the remaining delay and return success
            DeliveryFactory.schedulerProvider().invoke(applicationContext)
                .schedule(rowId = rowId, eventId = eventId, delayMs = notBeforeMs - now)
            Result.success()
        } else {
            Result.retry()
        }
    }

    companion object {
        const val DEFAULT_INT = 0
        const val TAG = "CrashReportUploadWorker"

        /**
         * Sentinel row id used when inputData carries no row id.
         */
        const val NO_ROW_ID = -1L

        /**
         * This limit is shared by the unknown-config path and the exception path.
         */
        const val MAX_RUN_ATTEMPTS = 10

        const val ROW_ID_KEY = "crash_report_row_id"
        const val EVENT_ID_KEY = "crash_report_event_id"
    }
}
