// Stand-in for the MoPub SDK (an ad service, retired and not served): the video controller's
// listener that BaseVideoListener implements.
package com.mopub.mobileads;

import android.os.Bundle;
import android.view.View;

public class BaseVideoViewController
{
  public interface BaseVideoViewControllerListener
  {
    void onSetContentView(View view);
    void onSetRequestedOrientation(int requestedOrientation);
    void onFinish();
    void onStartActivityForResult(Class<?> clazz, int requestCode, Bundle extras);
  }
}
