// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): it sends requests in the background and answers on the main thread.
package com.nativex.monetization.communication;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.nativex.common.Log;
import com.nativex.common.Request;
import com.nativex.common.Response;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncTaskManager {
    private static final AsyncTaskManager INSTANCE = new AsyncTaskManager();
    private static volatile int generation;

    public static AsyncTaskManager getInstance() { return INSTANCE; }

    /** Answers of requests already sent are dropped. */
    public static void cancelRequests() { generation++; }

    public void executeImmediate(Request request) {
        int sent = generation;
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (!request.shouldExecute()) return;
            request.generateRequest();
            if (!request.shouldExecute()) return;
            Response response = request.generateResponse();
            boolean ok = false;
            request.runPreExecute();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                conn.setRequestMethod(request.getHttpAction().name());
                if (request.getHttpAction() == Request.HTTP_ACTION.POST && request.getRequest() != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(request.getRequest().getBytes(StandardCharsets.UTF_8));
                    }
                }
                ok = conn.getResponseCode() == 200;
                if (ok) response.setResponse(conn.getInputStream());
                conn.disconnect();
            } catch (Exception e) {
                Log.e(request.getRequestType() + " failed", e);
            }
            request.runPostExecute();
            boolean succeeded = ok;
            main.post(() -> {
                if (sent == generation && request.getListener() != null) request.getListener().requestCompleted(succeeded, response);
            });
        });
    }
}
