// Stand-in for the OtherLevels push analytics library: logs the app key, screen and push it is told about.
package com.otherlevels.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OlAndroidLibrary {

    private static final String TAG = "OtherLevels";
    private static OlAndroidLibrary instance;

    public static synchronized OlAndroidLibrary getInstance() {
        if (instance == null) {
            instance = new OlAndroidLibrary();
        }
        return instance;
    }

    public void registerResume(String appKey, Activity activity) {
        Log.i(TAG, "resume " + appKey + " " + activity.getLocalClassName());
    }

    public void registerPause(String appKey, Activity activity) {
        Log.i(TAG, "pause " + appKey + " " + activity.getLocalClassName());
    }

    public void registerIntent(Context context, Intent intent) {
        Log.i(TAG, "push " + intent.getStringExtra("p"));
    }
}
