package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.Properties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, in the game's private preferences so that they survive a restart: the snapshot of the
 * events not yet sent, the queue of payloads waiting to be sent (oldest first), and the ping
 * events not yet accepted by the server.
 */
public class Cache
{
    private static final String PREFERENCES = "hlsdk.metrics.cache";
    private static final String CURRENT = "current";
    private static final String QUEUE = "queue";
    private static final String PING = "ping";

    private final Logging.DebugChannel mDebugChannel;
    private List<String> mQueue = null;

    public Cache(Logging.DebugChannel debugChannel)
    {
        mDebugChannel = debugChannel;
    }

    private SharedPreferences preferences()
    {
        return Properties.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private JSONArray read(String key)
    {
        try
        {
            return new JSONArray(preferences().getString(key, "[]"));
        }
        catch (JSONException e)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Cache - unable to read '%s': %s", key, e.getMessage());
            return new JSONArray();
        }
    }

    private List<String> queue()
    {
        if (mQueue == null) initialiseCacheList();
        return mQueue;
    }

    private void saveQueue()
    {
        preferences().edit().putString(QUEUE, new JSONArray(mQueue).toString()).commit();
    }

    public synchronized String getCurrentData()
    {
        return preferences().getString(CURRENT, null);
    }

    public synchronized void saveCurrentData(String data)
    {
        preferences().edit().putString(CURRENT, data).commit();
    }

    public synchronized void clearCurrentData()
    {
        preferences().edit().remove(CURRENT).commit();
    }

    public synchronized void initialiseCacheList()
    {
        JSONArray stored = read(QUEUE);
        mQueue = new ArrayList<String>(stored.length());
        for (int i = 0; i < stored.length(); i++) mQueue.add(stored.optString(i));
    }

    public synchronized void cacheData(String data)
    {
        if (data == null) return;
        queue().add(data);
        saveQueue();
    }

    public synchronized String peekCachedData()
    {
        return queue().isEmpty() ? null : queue().get(0);
    }

    public synchronized void popCachedData()
    {
        if (queue().isEmpty()) return;
        queue().remove(0);
        saveQueue();
    }

    public synchronized void clearPingEvents()
    {
        preferences().edit().remove(PING).commit();
    }

    /**
     * Adds the ping events kept from earlier, unaccepted pings to the given events.
     */
    public synchronized void appendPingEvents(Event events)
    {
        JSONArray stored = read(PING);
        List<JSONObject> earlier = new ArrayList<JSONObject>(stored.length());
        for (int i = 0; i < stored.length(); i++)
        {
            JSONObject event = stored.optJSONObject(i);
            if (event != null) earlier.add(event);
        }
        events.appendEventData(earlier);
    }

    public synchronized void savePingEvents(Event events)
    {
        preferences().edit().putString(PING, new JSONArray(events.getEventData()).toString()).commit();
    }
}
