// Stand-in for the Amazon motion gesture SDK (a device's gesture sensor, not served): the
// gestures that the stand-in device detects, by id.
package com.amazon.motiongestures;

public enum Gesture
{
  SHAKE(1), TILT(2), TURN(3);

  final int id;

  Gesture(int id) { this.id = id; }

  public static Gesture getGestureFromId(int id)
  {
    for (Gesture gesture : values())
      if (gesture.id == id) return gesture;
    return null;
  }
}
