// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its helpers.
package com.nativex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class Utilities {
    public static String encodeUrl(String url) { return url == null ? null : Uri.encode(url, ":/?&=%#@;,+"); }

    public static Bitmap decodeStream(InputStream in) { return BitmapFactory.decodeStream(in); }

    public static boolean stringIsEmpty(String text) { return text == null || text.trim().isEmpty(); }

    public static String convertColorToRGBHex(int color) { return String.format("%06X", color & 0xFFFFFF); }
}
