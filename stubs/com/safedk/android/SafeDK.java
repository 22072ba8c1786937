// Stand-in for SafeDK (an SDK-monitoring layer compiled into other SDKs' bytecode; not served): its runtime, which knows the application.
package com.safedk.android;

import android.app.ActivityThread;
import android.content.Context;

public class SafeDK {
    private static final SafeDK INSTANCE = new SafeDK();

    public static SafeDK getInstance() { return INSTANCE; }

    public Context getApplicationContext() { return ActivityThread.currentApplication(); }
}
