/*
 * Checks that a gesture detected while an object is registered for it reaches the engine as one
 * message. The message carries the object name, the handler name and JSON holding the gesture id,
 * direction and the orientation set on the manager. Of the four detections only the first produces
 * a message, including the one made after unregistering.
 */
package com.amazon.motiongestures;

import static org.junit.Assert.assertEquals;

import com.calvotor.gamelib.ActivityGame;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityGestureManagerTest
{
  @Test
  public void aGestureReachesTheRegisteredObjectInUnityOrientation() throws Exception
  {
    Robolectric.buildActivity(ActivityGame.class).setup();
    // The message list is static and outlives a test, so it is emptied before anything is
    // detected.
    UnityPlayer.s_messages.clear();
    UnityGestureManager manager = new UnityGestureManager();
    manager.registerListener("Player", 2, 1 | 2);
    manager.registerListener("Player", 99, 1);
    manager.setRelativeOrientation(3);

    GestureManager.detect(2, 2, 1);
    GestureManager.detect(2, 4, 1);
    GestureManager.detect(1, 2, 1);
    // Unregistering by object name, so the last detection must add nothing.
    manager.unregisterListener("Player");
    GestureManager.detect(2, 2, 1);

    assertEquals(1, UnityPlayer.s_messages.size());
    String[] message = UnityPlayer.s_messages.get(0);
    assertEquals("Player", message[0]);
    assertEquals("OnGestureEvent", message[1]);
    // The third element is JSON text; its fields must echo the first detection and the orientation
    // set earlier.
    JSONObject json = new JSONObject(message[2]);
    assertEquals(2, json.getInt("gestureId"));
    assertEquals(2, json.getInt("direction"));
    assertEquals(3, json.getInt("orientation"));
  }
}
