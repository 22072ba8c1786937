/*
 * Abstract controller a leaderboard drives to fetch data and sync scores; its finished flag only
 * goes from false to true.
 */
package com.calvotor.gamelib.social;

public abstract class LeaderboardController
{
    private boolean m_finished = false;

    abstract void           fetchLeaderboard();
    abstract Leaderboard    getLeaderboard();
    public   boolean        isFinished(){ return m_finished; }
    abstract void           onGetFriendsComplete( Leaderboard.LBResult result );
    public   void           setFinished(){ m_finished = true; }
    abstract void           syncScore();
}
