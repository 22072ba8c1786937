// Stand-in for the ad SDK's (cymevia) async task: work on Android's background pool, result on the main thread.
package com.cymevia.general.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class KPAsyncTask<T> {
    private volatile boolean cancelled;

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {}

    public boolean isCancelled() { return cancelled; }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            T result = doInBackground();
            main.post(() -> onPostExecute(result));
        });
    }
}
