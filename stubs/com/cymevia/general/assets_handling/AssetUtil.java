// Stand-in for the ad SDK's (cymevia) style loader: the stand-in ads have no styles, so parsing
// finishes at once, on the main thread.
package com.cymevia.general.assets_handling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AssetUtil {
    public interface StyleListener { void onDone(boolean success); }

    public static void parseStyleAsync(Context context, StyleListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDone(true));
    }
}
