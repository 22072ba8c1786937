// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the advertiser part's preferences.
package com.nativex.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        if (preferences == null) preferences = context.getSharedPreferences("com.nativex.advertiser", Context.MODE_PRIVATE);
    }

    public static void release() { preferences = null; }
}
