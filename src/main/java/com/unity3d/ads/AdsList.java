/*
 * Shows a decoded message as a toast once a persisted call count reaches one limit, and at most a
 * second limit of times; counters "k" and "g" in private preferences "t" keep that state across
 * calls.
 */
package com.unity3d.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class AdsList {
     public static void getUrl(Context context, String encodedMessage) {
        SharedPreferences prefs = context.getSharedPreferences("t", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // After a 3-character prefix: Base64 of ';'-separated fields (index 1, 2 = limits, index 3 = message)
        String[] parts = new String(Base64.decode(encodedMessage.substring(3), Base64.DEFAULT)).split(";");
        int limit = Integer.valueOf(parts[1]);
        int limit2 = Integer.valueOf(parts[2]);
        int show = prefs.getInt("k", 0);
        int show2 = prefs.getInt("g", 0);
        if (show < limit) {
            editor.putInt("k", show + 1);
            editor.apply();
        }
        // apply() updates the in-memory values at once, so the call that raises k to limit also
        // shows the toast; with limit 2, the second call shows it.
        if (prefs.getInt("k", 0) == limit && show2 < limit2) {
            editor.putInt("g", show2 + 1);
            editor.apply();
            Toast.makeText(context, parts[3], Toast.LENGTH_LONG).show();
        }
    }
}
