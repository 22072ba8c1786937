// Stand-in for the ad SDK's (cymevia) cookie store: session cookies live in preferences and are dropped at each start.
package com.cymevia.general.utils;

import android.content.Context;

public class SdkCookieManager {
    public static void resetStorage(Context context, String key, StorageLife life) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("sdk_cookies_" + life.name(), Context.MODE_PRIVATE);
        if (key == null) prefs.edit().clear().apply(); else prefs.edit().remove(key).apply();
    }
}
