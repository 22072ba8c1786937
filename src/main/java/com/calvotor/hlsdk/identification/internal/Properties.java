package com.calvotor.hlsdk.identification.internal;

import android.content.Context;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.hlsdk.events.Keys;
import com.calvotor.hlsdk.identification.Platform;

import java.util.Map;

/**
 * What the SDK knows of the running game: its context (null until ActivityGame has been created),
 * its id (the package name), the platform, and the custom key data added to every event.
 */
public final class Properties
{
    public static Context context()
    {
        return ActivityGame.GetAppContext();
    }

    public static String gameId()
    {
        Context context = context();
        return (context == null) ? null : context.getPackageName();
    }

    public static Platform.Type platform()
    {
        return Platform.Type.ANDROID;
    }

    /**
     * The custom data set through Keys.setCustomEventData.
     */
    public static Map<String, String> customKeyData()
    {
        return Keys.customEventData();
    }
}
