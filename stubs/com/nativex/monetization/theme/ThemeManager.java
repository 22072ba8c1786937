// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the theme in use (plain colours).
package com.nativex.monetization.theme;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeManager {
    private static Theme theme;

    public static synchronized Theme getTheme() {
        if (theme == null) theme = new Theme();
        return theme;
    }

    public static synchronized void reset() { theme = null; }
    public static int getColor(ThemeElementTypes type) { return getTheme().getColor(type); }
    public static Drawable getDrawable(ThemeElementTypes type) { return null; }
    public static void setViewBackground(View view, ThemeElementTypes type) { view.setBackgroundColor(getColor(type)); }
}
