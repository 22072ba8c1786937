// Stand-in for SafeDK's StartTimeStats (SDK start-time measuring): measures nothing.
package com.safedk.android.analytics;

public class StartTimeStats
{
    private static final StartTimeStats sInstance = new StartTimeStats();

    public static StartTimeStats getInstance()
    {
        return sInstance;
    }

    public void startMeasure(String sdkPackage, String method) {}

    public void stopMeasure(String method) {}
}
