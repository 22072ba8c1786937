// Stand-in for TalkingData game analytics (an analytics service, not in this tree): prints and
// keeps the events it is given.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkingDataGA
{
    /** Each event recorded, as printed. */
    public static final List<String> events = new ArrayList<String>();

    static void record(String event)
    {
        events.add(event);
        System.out.println("TalkingData " + event);
    }

    public static void onEvent(String eventId, Map<String, Object> parameters)
    {
        record("event " + eventId + " " + parameters);
    }

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static String getDeviceId(Context context)
    {
        return "device-" + context.getPackageName();
    }
}
