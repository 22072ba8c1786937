// Stand-in for the Amazon motion gesture SDK (a device's gesture sensor, not served): the one
// gesture device keeps its listeners, each for a gesture and a mask of directions; detect() is the
// sensor's side and hands each matching listener the event, with the rotation set by the app.
package com.amazon.motiongestures;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class GestureManager
{
  private static GestureManager s_device;

  private final List<Object[]> m_listeners = new ArrayList<>();
  private int m_rotation;

  public static synchronized GestureManager createInstance(Activity activity)
  {
    if (s_device == null) s_device = new GestureManager();
    return s_device;
  }

  public synchronized void registerListener(GestureListener listener, Gesture gesture, int directions)
  {
    m_listeners.add(new Object[] {listener, gesture, directions});
  }

  public synchronized void unregisterListener(GestureListener listener)
  {
    m_listeners.removeIf(entry -> entry[0] == listener);
  }

  public void setRelativeRotation(int rotation) { m_rotation = rotation; }

  /** The sensor detected a gesture: each listener for it whose directions include this one gets it. */
  public static void detect(int gestureId, int direction, int action)
  {
    if (s_device == null) return;
    GestureEvent event = new GestureEvent(gestureId, direction, action, s_device.m_rotation, SystemClock.elapsedRealtimeNanos());
    List<Object[]> listeners;
    synchronized (s_device) { listeners = new ArrayList<>(s_device.m_listeners); }
    for (Object[] entry : listeners)
      if (((Gesture) entry[1]).id == gestureId && (((Integer) entry[2]) & direction) != 0)
        ((GestureListener) entry[0]).onGestureEvent(event);
  }
}
