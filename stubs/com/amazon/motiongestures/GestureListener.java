// Stand-in for the Amazon motion gesture SDK (a device's gesture sensor, not served).
package com.amazon.motiongestures;

public interface GestureListener
{
  void onGestureEvent(GestureEvent event);
}
