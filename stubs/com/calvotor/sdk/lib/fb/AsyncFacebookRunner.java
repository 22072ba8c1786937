// Stand-in for the bundled legacy Facebook SDK: logs the local session out on a background thread.
package com.calvotor.sdk.lib.fb;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    private final Facebook fb;

    public interface RequestListener {
        void onComplete(String response, Object state);
        void onIOException(IOException e, Object state);
        void onFileNotFoundException(FileNotFoundException e, Object state);
        void onMalformedURLException(MalformedURLException e, Object state);
        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    /**
     * Clears the token and expiry on a new thread and reports "true" without any network call; the
     * legacy SDK's logout also asks the server to expire the session and passes its answer to
     * onComplete.
     */
    public void logout(final Context context, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                fb.setAccessToken(null);
                fb.setAccessExpires(0);
                listener.onComplete("true", null);
            }
        }.start();
    }
}
