// Stand-in for Play Games' achievements API (sign-in service, not served): the local player's
// achievements, kept in memory for the run. A run defines the game's achievements (its Play Console
// part) with define(); an unknown id becomes a standard achievement when unlocked and an
// incremental one when incremented.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements
{
  public static class LoadAchievementsResult implements Result
  {
    private final AchievementBuffer m_buffer;

    LoadAchievementsResult(AchievementBuffer buffer) { m_buffer = buffer; }

    @Override
    public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }

    public AchievementBuffer getAchievements() { return m_buffer; }
  }

  private final Map<String, Achievement> m_store = new LinkedHashMap<>();

  private Achievement find(String id, int type)
  {
    Achievement achievement = m_store.get(id);
    if (achievement == null) {
      achievement = new Achievement(id, type);
      m_store.put(id, achievement);
    }
    return achievement;
  }

  /** Defines one of the game's achievements, as the Play Console does: standard, or incremental with its total steps. */
  public static void define(String id, boolean incremental, int totalSteps)
  {
    synchronized (Games.Achievements) {
      Games.Achievements.find(id, incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD).m_totalSteps = totalSteps;
    }
  }

  public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
  {
    return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(new java.util.ArrayList<>(m_store.values()))));
  }

  public synchronized void unlock(GoogleApiClient client, String id)
  {
    find(id, Achievement.TYPE_STANDARD).m_unlocked = true;
    System.out.println("Play Games: unlocked " + id);
  }

  public synchronized void increment(GoogleApiClient client, String id, int numSteps)
  {
    Achievement achievement = find(id, Achievement.TYPE_INCREMENTAL);
    achievement.m_steps += numSteps;
    if (achievement.m_totalSteps > 0 && achievement.m_steps >= achievement.m_totalSteps) {
      achievement.m_steps = achievement.m_totalSteps;
      achievement.m_unlocked = true;
    }
    System.out.println("Play Games: " + id + " at " + achievement.m_steps + " steps" + (achievement.m_unlocked ? ", unlocked" : ""));
  }

  public Intent getAchievementsIntent(GoogleApiClient client)
  {
    return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
  }
}
