// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its image cache; the screens here load no images, so it holds none.
package com.nativex.monetization.manager;

public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    public static ImageCacheManager getInstance() { return INSTANCE; }

    public void stopReleasingCache() {}
    public void releaseLater() {}
}
