package com.calvotor.hlsdk.identification.internal;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Told when the device keys (the advertising id and its limit-tracking flag) are known. The game
 * registers them once it has fetched them; a listener registered later is told at once.
 */
public abstract class KeysListener
{
    public static final class Components
    {
        public final String KeyIdentifier;
        public final boolean TrackingLimited;

        Components(String keyIdentifier, boolean trackingLimited)
        {
            KeyIdentifier = keyIdentifier;
            TrackingLimited = trackingLimited;
        }
    }

    private static final CopyOnWriteArrayList<KeysListener> sListeners = new CopyOnWriteArrayList<KeysListener>();
    private static volatile Components sCurrentKeys = null;

    public abstract void onKeysRegistered(Components components);

    public static Components currentKeys()
    {
        return sCurrentKeys;
    }

    public static void registerListener(KeysListener listener)
    {
        sListeners.add(listener);
        Components keys = sCurrentKeys;
        if (keys != null) listener.onKeysRegistered(keys);
    }

    public static void registerKeys(String keyIdentifier, boolean trackingLimited)
    {
        Components keys = new Components(keyIdentifier, trackingLimited);
        sCurrentKeys = keys;
        for (KeysListener listener : sListeners) listener.onKeysRegistered(keys);
    }
}
