// Stand-in for Play Games' achievement buffer (sign-in service, not served).
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer
{
  private final List<Achievement> m_items;

  AchievementBuffer(List<Achievement> items) { m_items = new ArrayList<>(items); }

  public int getCount() { return m_items.size(); }

  public Achievement get(int index) { return m_items.get(index); }

  public void close() { m_items.clear(); }
}
