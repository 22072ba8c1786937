// Stand-in for a Play Games player (sign-in service, not served).
package com.google.android.gms.games;

public class Player
{
  private final String m_id;
  private final String m_name;

  public Player(String id, String name) { m_id = id; m_name = name; }

  public String getPlayerId() { return m_id; }

  public String getDisplayName() { return m_name; }
}
