package com.valdelix.hladvertisement;

import com.mopub.common.MoPub;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared by the ad tests. */
public final class AdsTesting
{
  /** The messages that Unity's object got since the last call, as "method text", after the main looper has run. */
  public static List<String> messages(String object)
  {
    ShadowLooper.idleMainLooper();
    List<String> out = new ArrayList<>();
    for (String[] message : UnityPlayer.s_messages)
      if (message[0].equals(object))
        out.add(message[1] + " " + message[2]);
    UnityPlayer.s_messages.clear();
    return out;
  }

  /** The MoPub SDK initialises once a process; each test starts before its init. */
  public static void uninitialiseMoPub() throws Exception
  {
    Field initialised = MoPub.class.getDeclaredField("s_initialised");
    initialised.setAccessible(true);
    initialised.set(null, false);
  }
}
