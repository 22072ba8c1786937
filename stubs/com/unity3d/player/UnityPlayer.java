// Stand-in for Unity's player (the engine, not in this tree): the running activity and the
// messages that the Java side sends to Unity's objects, printed and kept for the host to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
  public static Activity currentActivity;

  /** Each message sent, as {object, method, text}, in order. */
  public static final List<String[]> s_messages = new ArrayList<>();

  public static void UnitySendMessage(String gameObject, String methodName, String message)
  {
    synchronized (s_messages) {
      s_messages.add(new String[] {gameObject, methodName, message});
    }
    System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
  }
}
