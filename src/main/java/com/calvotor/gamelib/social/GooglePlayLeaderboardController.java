package com.calvotor.gamelib.social;

/**
 * Google Play's part of a leaderboard: the signed-in player's own entry. The game sends no scores
 * to Google Play (SendScore is empty), so the entry's score is 0 and there is nothing to sync.
 */
final class GooglePlayLeaderboardController extends LeaderboardController
{
    private final Leaderboard m_leaderboard;

    GooglePlayLeaderboardController( Leaderboard leaderboard )
    {
        m_leaderboard = leaderboard;
    }

    @Override
    void fetchLeaderboard()
    {
        if( !GooglePlayInterface.GPIsSignedIn() )
        {
            onGetFriendsComplete( Leaderboard.LBResult.Failed );
            return;
        }

        m_leaderboard.addEntry( new LeaderboardEntry( GooglePlayInterface.GPGetID(), GooglePlayInterface.GPGetName(), 0,
                Leaderboard.EntryType.Me, Leaderboard.EntrySource.GooglePlay, "" ) );
        onGetFriendsComplete( Leaderboard.LBResult.Success );
    }

    @Override
    Leaderboard getLeaderboard()
    {
        return m_leaderboard;
    }

    @Override
    void onGetFriendsComplete( Leaderboard.LBResult result )
    {
        if( result != Leaderboard.LBResult.Success )
        {
            m_leaderboard.setErrorOccured();
        }

        setFinished();
        getLeaderboard().buildAndPublish();
    }

    @Override
    void syncScore()
    {
    }
}
