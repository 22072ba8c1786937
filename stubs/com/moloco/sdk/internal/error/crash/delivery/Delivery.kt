// Stand-in for the ad SDK's (moloco) crash report delivery: the config gate, the outcomes, the
// uploader (POSTs a stored report to its reporting_url) and the WorkManager scheduler.
package com.moloco.sdk.internal.error.crash.delivery

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** The last-known config's delivery flag (preferences "moloco_crash_config"), null while unknown. */
object CrashReportConfigGate {
    fun isDeliveryEnabled(context: Context): Boolean? {
        val prefs = context.getSharedPreferences("moloco_crash_config", Context.MODE_PRIVATE)
        return if (prefs.contains("delivery_enabled")) prefs.getBoolean("delivery_enabled", false) else null
    }
}

sealed class DeliveryResult {
    object Delivered : DeliveryResult()
    class Dropped(private val reason: String) : DeliveryResult() { fun reason() = reason }
    class RetryAfter(private val delayMs: Long) : DeliveryResult() { fun delayMs() = delayMs }
}

fun interface CrashReportDelivery { fun deliver(rowId: Long, source: String): DeliveryResult }

fun interface CrashReportScheduler { fun schedule(rowId: Long, eventId: String, delayMs: Long) }

object DeliveryFactory {
    private const val RETRY_DELAY_MS = 60_000L

    fun deliveryProvider(): (Context) -> CrashReportDelivery = { context ->
        val dao = CrashReportDb.getDatabase(context).crashReportDao()
        CrashReportDelivery { rowId, source ->
            val report = dao.get(rowId)
            if (report == null) return@CrashReportDelivery DeliveryResult.Dropped("no report $rowId")
            val conn = URL(report.reportingUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("X-Delivery-Source", source)
            conn.outputStream.use { it.write(report.reportJson.toByteArray()) }
            val code = conn.responseCode
            val retryAfter = conn.getHeaderField("Retry-After")?.toLongOrNull()
            conn.disconnect()
            when {
                code in 200..299 -> { dao.delete(rowId); DeliveryResult.Delivered }
                code == 429 || code >= 500 -> {
                    val delay = retryAfter?.times(1000) ?: RETRY_DELAY_MS
                    dao.recordAttempt(rowId, System.currentTimeMillis() + delay)
                    DeliveryResult.RetryAfter(delay)
                }
                else -> { dao.delete(rowId); DeliveryResult.Dropped("server answered $code") }
            }
        }
    }

    fun schedulerProvider(): (Context) -> CrashReportScheduler = { context ->
        CrashReportScheduler { rowId, eventId, delayMs ->
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequest.Builder(CrashReportUploadWorker::class.java)
                    .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                    .setInputData(Data.Builder().putLong(CrashReportUploadWorker.ROW_ID_KEY, rowId)
                        .putString(CrashReportUploadWorker.EVENT_ID_KEY, eventId).build())
                    .build())
        }
    }
}
