// Stand-in for the ad SDK's (cymevia) preference helper.
package com.cymevia.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    public static void setInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
    }
}
