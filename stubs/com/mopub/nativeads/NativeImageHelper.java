// Stand-in for the MoPub SDK (an ad service, retired and not served): fetches a native ad's images before it is shown.
package com.mopub.nativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class NativeImageHelper
{
  public interface ImageListener
  {
    void onImagesCached();
    void onImagesFailedToCache(NativeErrorCode errorCode);
  }

  public static void preCacheImages(Context context, List<String> urls, ImageListener listener)
  {
    Handler main = new Handler(Looper.getMainLooper());
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
      try {
        for (String url : urls)
          try (InputStream in = new URL(url).openStream()) { in.readAllBytes(); }
        main.post(listener::onImagesCached);
      } catch (Exception e) {
        main.post(() -> listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE));
      }
    });
  }
}
