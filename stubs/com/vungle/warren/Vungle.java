// Stand-in for the Vungle SDK (an ad service, not served): init succeeds on the main thread when
// the app id is not empty, and fails otherwise.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public class Vungle
{
  private static boolean s_initialised;

  public static boolean isInitialized() { return s_initialised; }

  public static void init(String appId, Context context, InitCallback callback)
  {
    System.out.println("Vungle.init(" + appId + ")");
    new Handler(Looper.getMainLooper()).post(() -> {
      if (appId == null || appId.isEmpty()) {
        callback.onError(new VungleException("The app id is empty"));
        return;
      }
      s_initialised = true;
      callback.onSuccess();
    });
  }
}
