// Stand-in for the Android flavour of the basic-http-client library (not served): an AsyncHttpClient whose requests run on a background thread and answer on the main thread.
package com.turbomanage.httpclient.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

public class AndroidHttpClient extends AsyncHttpClient {

    public AndroidHttpClient(Context context, String baseUrl) {
        super(new AsyncRequestExecutorFactory() {
            @Override
            public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client, final AsyncCallback callback) {
                return new AsyncRequestExecutor() {
                    @Override
                    public void execute(final HttpRequest request) {
                        final Handler main = new Handler(Looper.getMainLooper());
                        // Each request gets its own new thread in this stub, whereas the library's
                        // Android client runs requests as AsyncTasks; the result or error is still
                        // posted back to the main looper.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final HttpResponse response = client.tryMany(request);
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onComplete(response);
                                        }
                                    });
                                } catch (final Exception e) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(e);
                                        }
                                    });
                                }
                            }
                        }, "http-client").start();
                    }
                };
            }
        }, baseUrl);
    }
}
