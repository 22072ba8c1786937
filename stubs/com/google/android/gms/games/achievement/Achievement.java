// Stand-in for a Play Games achievement (sign-in service, not served).
package com.google.android.gms.games.achievement;

/**
 * This is a plain class here, where Play Games declares an interface.
 */
public class Achievement
{
  public static final int TYPE_STANDARD = 0;
  public static final int TYPE_INCREMENTAL = 1;

  final String m_id;
  final int m_type;
  int m_steps;
  int m_totalSteps;
  boolean m_unlocked;

  Achievement(String id, int type) { m_id = id; m_type = type; }

  public String getAchievementId() { return m_id; }

  public int getType() { return m_type; }

  public int getCurrentSteps() { return m_steps; }
}
