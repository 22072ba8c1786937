/*
 * Names the fields of the session payload and keeps process-wide custom event data.
 * SessionParameters constants index ReservedKeys, which generateEventData uses to look up each
 * field's key. isKeyReserved checks a lowercased key against ReservedKeys and the keys added by
 * registerReservedKeyList, and setCustomEventData refuses any reserved key.
 */
package com.calvotor.hlsdk.events;

import com.calvotor.hlsdk.error.Error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Keys {
    // Session event parameters

    public final class SessionParameters {
        /**
         * Each value is the position of its key in ReservedKeys, e.g. SCREEN_XMAX = 24 selects
         * "scr_xmax"; a new field needs an entry in both, in the same order.
         */
        public static final int SESSION_ID = 0;
        public static final int EPOCH_TIME = 1;
        public static final int SESSION_END_LAST_BOOT = 2;
        public static final int SESSION_START_LAST_BOOT = 3;
        public static final int EVENT_COUNT = 4;
        public static final int METRICS_DATA = 5;
        public static final int BUNDLE_IDENTIFIER = 6;
        public static final int JAIL_BROKEN = 7;
        public static final int PING_EVENT = 8;
        public static final int SAVED_EVENT = 9;
        public static final int KEY_IDENTIFIER = 10;
        public static final int TRACKING_LIMITED = 11;
        public static final int GAME_ID = 12;
        public static final int GAME_VERSION = 13;
        public static final int LANGUAGE = 14;
        public static final int DEVICE_TYPE = 15;
        public static final int OS_VERSION = 16;
        public static final int SDK_VERSION = 17;
        public static final int PLATFORM = 18;
        public static final int LOCALE = 19;
        public static final int PING_SENT= 20;
        public static final int NETWORK_TYPE = 21;
        public static final int BYTES_RX = 22;
        public static final int BYTES_TX = 23;
        public static final int SCREEN_XMAX = 24;
        public static final int SCREEN_YMAX = 25;
    };

    /**
     * All entries are lowercase, which isKeyReserved relies on since it lowercases only the key it
     * checks.
     */
    public static final String ReservedKeys[] = {
        "session_id",
        "dv_t",
        "dvs_t",
        "dvss_t",
        "event_count",
        "l",
        "bi",
        "jbd",
        "ping",
        "saved_event",
        "key_identifier",
        "tracking_limited",
        "gid",
        "bsv",
        "lang",
        "dv",
        "osv",
        "sdkv",
        "platform",
        "country_short",
        "ping_sent",
        "ntwk",
        "rx", 		// bytes received
        "tx",  		// bytes sent
        "scr_xmax",
        "scr_ymax"
    };

    /**
     * Extra reserved names, stored lowercase; duplicates are kept, and one static list serves the
     * whole process.
     */
    private static List<String> sAdditionalReservedKeys = new ArrayList<String>();
    /**
     * Custom event data with lowercase keys; one static map shared by all callers.
     */
    private static Map<String,String> sCustomData = new HashMap<String,String>();

    public Keys() {}

    /**
     * Expects a non-null key; the match ignores case, e.g. "Session_ID" lowercases to "session_id"
     * and is reserved.
     */
    public static boolean isKeyReserved(String key)
    {
        final String lowercaseKey = key.toLowerCase(Locale.UK);

        for (String reservedKey : ReservedKeys)
        {
            if (lowercaseKey.equals(reservedKey))
            {
                return true;
            }
        }

        for (String reservedKey : sAdditionalReservedKeys)
        {
            if (lowercaseKey.equals(reservedKey))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends each key lowercased without removing earlier entries and always returns true;
     * clearRegisteredKeyList empties the list.
     */
    public static boolean registerReservedKeyList(final String[] args)
    {
        for (String key : args)
        {
            sAdditionalReservedKeys.add(key.toLowerCase(Locale.UK));
        }

        return true;
    }

    public static void clearCustomEventData()
    {
        sCustomData.clear();
    }

    /**
     * Rejects a null or empty key or value and any reserved key with INVALID_PARAMETERS; otherwise
     * stores under the lowercased key, so "Level" then "LEVEL" update one entry.
     */
    public static boolean setCustomEventData(String key, String value)
    {
        if (key == null || key.length() == 0 || value == null || value.length() == 0 || isKeyReserved(key))
        {
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        final String lowercaseKey = key.toLowerCase(Locale.UK);

        sCustomData.put(lowercaseKey, value);

        return true;
    }

    /**
     * Returns the live map, so later sets and clears show through it.
     */
    public static final Map<String, String> customEventData()
    {
        return sCustomData;
    }


    public static void clearRegisteredKeyList()
    {
        sAdditionalReservedKeys.clear();
    }
}
