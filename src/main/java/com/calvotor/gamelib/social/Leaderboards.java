/*
 * Tracks leaderboards by identifier in two static maps, pending and current. refreshLeaderboard
 * creates a board only if none is pending, attaches a GooglePlayLeaderboardController and runs
 * fetch. It then publishes the board at once, moving it from pending to current and handing it to
 * SLSocialInterface.onRefreshComplete, which sends it to Unity. clearLeaderboard later drops the
 * current board once Unity has consumed it.
 */
package com.calvotor.gamelib.social;

import hardlight.hlcore.HLOutput;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards 
{
	public enum LeaderboardTypes { Facebook, Max }

	private static Map<String, Leaderboard> s_currentLeaderboards = new HashMap<>(8);
	private static Map<String, Leaderboard> s_pendingLeaderboards = new HashMap<>(8);
	
	public static void clearLeaderboard( String leaderboardID )
	{
		if( s_currentLeaderboards.containsKey( leaderboardID ) == true )
		{
			HLOutput.Log( "HL_SOCIAL", "Removed " + leaderboardID + " current!" );
			s_currentLeaderboards.remove(leaderboardID);
		}
	}
	
	public static Leaderboard getLeaderboard( String identifier )
	{
		return s_currentLeaderboards.get(identifier);
	}

	public static Leaderboard getPendingLeaderboard( String identifier )
	{
		return s_pendingLeaderboards.get(identifier);
	}
	
	/**
	 * Only Facebook reports enabled; Max and any other value fall to the default.
	 */
	static boolean isEnabled( LeaderboardTypes type )
	{
		boolean isEnabled = false;
		
		switch( type )
		{
			case Facebook:
				isEnabled = true;
				break;
	
			default :
				isEnabled = false;
		}
		
		return isEnabled;
	}
	
	public static void publishPendingLeaderboard( String identifier )
	{
		HLOutput.Log( "HL_SOCIAL", "publishPendingLeaderboard " + identifier );
		
		Leaderboard leaderboard = s_pendingLeaderboards.get( identifier );
		if( leaderboard == null )
		{
			HLOutput.Log( "HL_SOCIAL", "publishPendingLeaderboard FAILED" );
			return;
		}
		
		HLOutput.Log( "HL_SOCIAL", "Removed " + identifier + " from pending, added to current" );
		s_pendingLeaderboards.remove( identifier );
		s_currentLeaderboards.put( identifier, leaderboard );
		
		SLSocialInterface.onRefreshComplete( leaderboard );
	}
	
	public static void refreshLeaderboard( String identifier, int count )
	{
		// An identifier already pending is ignored, but one already current is rebuilt and
		// replaced; SLSocialInterface.RefreshLeaderboard is what skips current ones.
		Leaderboard leaderboard = s_pendingLeaderboards.get(identifier);
		if( leaderboard == null )
		{
			HLOutput.Log( "HL_SOCIAL", "Added leaderboard " + identifier + " count=" + count );
			leaderboard = new Leaderboard(identifier);
			leaderboard.setMaxEntryCount(count);
			
			HLOutput.Log( "HL_SOCIAL", "Added " + identifier + " to pending" );
			s_pendingLeaderboards.put( identifier, leaderboard );

			leaderboard.addController( new GooglePlayLeaderboardController( leaderboard ) );

			// Let the leaderboard's controllers fetch their data.
			leaderboard.fetch();

			// Publishing right after fetch means the board sent on is whatever the controllers
			// have gathered by the time fetch returns.
			publishPendingLeaderboard( identifier );
		}
	}
}
