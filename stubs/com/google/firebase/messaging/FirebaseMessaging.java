// Stand-in for Firebase Cloud Messaging (firebase-messaging is not served): hands out a push token, made once a run.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging s_instance;
    private String m_token;

    public static synchronized FirebaseMessaging getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseMessaging();
        }
        return s_instance;
    }

    /** The token is made on the first request and kept; listeners get it on the main thread. */
    public synchronized Task<String> getToken() {
        if (m_token == null) {
            m_token = UUID.randomUUID().toString().replace("-", "");
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<String>();
        source.setResult(m_token);
        return source.getTask();
    }
}
