// Stand-in for the Amazon motion gesture SDK (a device's gesture sensor, not served): one
// detected gesture.
package com.amazon.motiongestures;

public class GestureEvent
{
  public final int gestureId, direction, action, rotation;
  public final long timestamp_nsecs;

  GestureEvent(int gestureId, int direction, int action, int rotation, long timestampNanos)
  {
    this.gestureId = gestureId;
    this.direction = direction;
    this.action = action;
    this.rotation = rotation;
    timestamp_nsecs = timestampNanos;
  }
}
