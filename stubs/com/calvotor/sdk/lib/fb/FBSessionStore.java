// Stand-in for the bundled legacy Facebook SDK: keeps the local session's token in preferences.
package com.calvotor.sdk.lib.fb;

import android.content.Context;
import android.content.SharedPreferences;

public final class FBSessionStore {

    private static final String KEY = "facebook-session";

    private FBSessionStore() {
    }

    public static boolean save(Facebook session, Context context) {
        return prefs(context).edit().putString(Facebook.TOKEN, session.getAccessToken())
                .putLong(Facebook.EXPIRES, session.getAccessExpires()).commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = prefs(context);
        session.setAccessToken(prefs.getString(Facebook.TOKEN, null));
        session.setAccessExpires(prefs.getLong(Facebook.EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }
}
