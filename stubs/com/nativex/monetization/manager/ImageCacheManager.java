// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its image cache, released a while after the screens close.
package com.nativex.monetization.manager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean releasing;

    public static ImageCacheManager getInstance() { return INSTANCE; }

    public synchronized void stopReleasingCache() { releasing = false; }
    public synchronized void releaseLater() { releasing = true; images.clear(); }
    public synchronized Bitmap get(String url) { return images.get(url); }
    public synchronized void put(String url, Bitmap image) { if (!releasing) images.put(url, image); }
}
