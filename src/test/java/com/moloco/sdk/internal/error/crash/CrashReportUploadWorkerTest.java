/*
 * Runs CrashReportUploadWorker through a test WorkManager against a loopback HttpServer that
 * records each request body and answers with m_status and a Retry-After of 30. Each test stores a
 * CrashReportEntity, enqueues the worker with that row id and event id, and polls its WorkInfo;
 * the assertions then check the bodies received, whether the row is still stored, and any
 * follow-up work. The delivery_enabled shared preference is left unset, set to true or set to
 * false to cover the retry, upload and failure paths.
 */
package com.moloco.sdk.internal.error.crash;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.moloco.sdk.internal.error.crash.data.local.CrashReportDao;
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb;
import com.moloco.sdk.internal.error.crash.data.local.CrashReportEntity;
import com.moloco.sdk.internal.error.crash.delivery.CrashReportUploadWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** WorkManager runs the upload worker for a stored crash report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportUploadWorkerTest
{
  private final List<String> m_received = new ArrayList<>();
  private HttpServer m_server;
  /**
   * Status code given to every request; a test changes it before storing and running, for example
   * 503 in the retry test.
   */
  private int m_status = 200;
  private Context m_context;
  private CrashReportDao m_dao;

  @Before
  public void setUp() throws Exception
  {
    m_context = RuntimeEnvironment.getApplication();
    // SynchronousExecutor runs WorkManager's internal tasks inline, but the worker still finishes
    // on other threads, which is why run polls.
    WorkManagerTestInitHelper.initializeTestWorkManager(m_context,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    m_dao = CrashReportDb.Companion.getDatabase(m_context).crashReportDao();
    // Port 0 lets the system choose a free port, which store reads back into each report's URL.
    m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    m_server.createContext("/", exchange -> {
      m_received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      // Every answer carries Retry-After 30, even a 200; the 503 test depends on it to get a
      // delayed follow-up upload.
      exchange.getResponseHeaders().add("Retry-After", "30");
      // A length of -1 sends the response with no body.
      exchange.sendResponseHeaders(m_status, -1);
      exchange.close();
    });
    m_server.start();
  }

  @After
  public void tearDown()
  {
    // A delay of 0 stops the server without waiting for exchanges still in progress.
    m_server.stop(0);
  }

  /**
   * A null argument leaves the preference unset, which is the unknown-config case; commit writes
   * synchronously, so the worker reads the new value.
   */
  private void setDeliveryEnabled(Boolean enabled)
  {
    if (enabled != null)
      m_context.getSharedPreferences("moloco_crash_config", Context.MODE_PRIVATE).edit().putBoolean("delivery_enabled", enabled).commit();
  }

  /**
   * Returns the row id from the DAO's insert; run passes it to the worker together with the same
   * event id.
   */
  private long store(String eventId)
  {
    CrashReportEntity report = new CrashReportEntity();
    report.eventId = eventId;
    report.reportJson = "{\"event\":\"" + eventId + "\"}";
    report.crashAppVersion = "1.0";
    // The reporting URL points at this test's server, so the upload reaches the handler that
    // records it.
    report.reportingUrl = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/crash";
    report.createdAtMs = System.currentTimeMillis();
    return m_dao.insert(report);
  }

  private WorkInfo run(long rowId, String eventId) throws Exception
  {
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CrashReportUploadWorker.class)
        .setInputData(new Data.Builder().putLong(CrashReportUploadWorker.ROW_ID_KEY, rowId)
            .putString(CrashReportUploadWorker.EVENT_ID_KEY, eventId).build()).build();
    // getResult().get() only waits until the request is enqueued, not until the work has run.
    WorkManager.getInstance(m_context).enqueue(request).getResult().get();
    WorkInfo info = WorkManager.getInstance(m_context).getWorkInfoById(request.getId()).get();
    // The worker runs on its own threads: wait until it has finished, or has run and is queued to retry.
    for (int i = 0; i < 1000 && !info.getState().isFinished()
        && !(info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
      info = WorkManager.getInstance(m_context).getWorkInfoById(request.getId()).get();
    }
    return info;
  }

  @Test
  public void workerUploadsAStoredReportAndRemovesIt() throws Exception
  {
    setDeliveryEnabled(true);
    long row = store("event-1");
    assertEquals(WorkInfo.State.SUCCEEDED, run(row, "event-1").getState());
    // The server received exactly one body, the stored reportJson as it was written.
    assertEquals("[{\"event\":\"event-1\"}]", m_received.toString());
    assertNull(m_dao.get(row));
  }

  @Test
  public void serverRetryAfterSchedulesANewUploadAfterItsDelay() throws Exception
  {
    setDeliveryEnabled(true);
    m_status = 503;
    long row = store("event-2");
    // With 503 the run itself still ends SUCCEEDED; the retry is a separate request under the
    // worker's class-name tag, which gives two entries, and the row stays with attemptCount 1.
    assertEquals(WorkInfo.State.SUCCEEDED, run(row, "event-2").getState());
    List<WorkInfo> all = WorkManager.getInstance(m_context).getWorkInfosByTag(CrashReportUploadWorker.class.getName()).get();
    assertEquals(2, all.size());
    // The order of the list from getWorkInfosByTag is not relied on; whichever entry is ENQUEUED
    // is taken as the follow-up.
    WorkInfo later = all.get(0).getState() == WorkInfo.State.ENQUEUED ? all.get(0) : all.get(1);
    assertEquals(WorkInfo.State.ENQUEUED, later.getState());
    assertNotNull(m_dao.get(row));
    assertEquals(1, m_dao.get(row).attemptCount);
  }

  @Test
  public void unknownConfigRetriesAndDisabledDeliveryStops() throws Exception
  {
    long row = store("event-3");
    // With no delivery_enabled stored, the worker is expected to ask for a retry, so run returns
    // once the work is ENQUEUED with one attempt made.
    assertEquals(WorkInfo.State.ENQUEUED, run(row, "event-3").getState());
    setDeliveryEnabled(false);
    // The same row enqueued again after delivery is turned off fails, and neither run sent
    // anything to the server.
    assertEquals(WorkInfo.State.FAILED, run(row, "event-3").getState());
    assertEquals(0, m_received.size());
  }
}
