// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the SDK's shared state (its manager counts as started once it has a context).
package com.nativex.monetization.manager;

import android.content.Context;

import com.nativex.monetization.theme.ThemeManager;

public class MonetizationSharedDataManager {
    private static Context context;

    public static void setContext(Context c) { context = c; }
    public static Context getContext() { return context; }
    public static boolean isManagerInstantiated() { return context != null; }
    public static void checkTheme() { ThemeManager.getTheme(); }

    public static String getApplicationName() {
        return context == null ? "" : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
