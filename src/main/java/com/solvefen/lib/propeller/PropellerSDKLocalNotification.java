/*
 * Enumerates tournament local notifications, each with a storage key and a default on/off state,
 * and builds per-user notification ids from them. findByName maps a constant's name, not its key,
 * back to the constant.
 */
package com.solvefen.lib.propeller;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares constants for local notifications.
 */
public enum PropellerSDKLocalNotification {
    TOURNAMENT_START_NOW    ("compete_tournament_start_now", true),
    TOURNAMENT_START_WARN   ("compete_tournament_start_warn", false),
    TOURNAMENT_END_NOW      ("compete_tournament_end_now", false),
    TOURNAMENT_END_WARN     ("compete_tournament_end_warn", true);

    /* --- static fields --- */

    private static Map<String, PropellerSDKLocalNotification>
        sNameEnumMap    = new HashMap<String, PropellerSDKLocalNotification>();

    /* --- members --- */

    private String mKey;
    private boolean mActive;

    /* --- constructors --- */

    static {
        for (PropellerSDKLocalNotification notification : values()) {
            // Keyed by name(), such as "TOURNAMENT_END_WARN", so findByName does not accept the
            // key strings.
            sNameEnumMap.put(notification.name(), notification);
        }
    }

    private PropellerSDKLocalNotification(String key, boolean active) {
        mKey = key;
        mActive = active;
    }

    /* --- properties --- */

    public String key() {
        return mKey;
    }

    public boolean defaultActiveState() {
        return mActive;
    }

    /* --- methods --- */

    public String notificationId(String uid) {
        // TOURNAMENT_START_NOW with uid "42" gives
        // "com.solvefen.lib.propeller.PropellerSDKLocalNotification_TOURNAMENT_START_NOW_42"; a
        // null or empty uid drops the suffix.
        String notificationId = this.getClass().getName() + "_" + this.name();
        if (!TextUtils.isEmpty(uid)) {
            notificationId += ("_" + uid);
        }
        return notificationId;
    }

    /* --- static methods --- */

    public static PropellerSDKLocalNotification findByName(String name) {
        return sNameEnumMap.get(name);
    }

}
