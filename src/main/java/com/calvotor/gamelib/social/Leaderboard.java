/*
 * Gathers leaderboard entries from several provider controllers and, once every controller reports
 * finished, merges them into one list ordered by score and publishes it through Leaderboards.
 * fetch starts every controller. buildAndPublish returns without doing anything while any
 * controller is unfinished, so it has to be called again once all have finished. Local-player
 * entries from different sources collapse into one entry tagged Multiple, and toString writes the
 * result as newline-separated records.
 */
package com.calvotor.gamelib.social;

import hardlight.hlcore.HLOutput;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * This represents the abstracted platform leaderboard table.
 * 
 * This is populated as the {@link LeaderboardController} are executed. Once
 * all leaderboard providers have completed, the leaderboard data is 
 * collated and available for request by the application.
 * 
 */
public class Leaderboard 
{
	public enum LBResult 
	{
		Success,	// Success 
		Failed,		// Failed to complete/error 
		Cancelled,	// Cancelled by user 
		Max
	}

	public enum EntryType 
	{
		Global,
		Friend,
		Me,
		Max
	};

	public enum EntrySource
	{
		Facebook("fb"),
		GooglePlay("gc"),
		Multiple("mt"),
		Max("");

		private final String m_stringVal; // Short string tag to identify the source
		private EntrySource( String stringVal )
		{
			m_stringVal = stringVal;
		}

		@Override
		public String toString() { return m_stringVal; }
	};

	/**
	 * 4 and 64 are only initial capacities; both lists grow as needed.
	 */
	private final List<LeaderboardController>	m_controllers	= new Vector<LeaderboardController>(4);
	private final String 						m_identifier;	// The platform & app specific identifier for the leaderboard.
	private final List<LeaderboardEntry>		m_entries		= new Vector<LeaderboardEntry>(64);
	private int									m_maxEntryCount	= 0;
	private boolean								m_errorOccured	= false;

	Leaderboard(String identifier )
	{
		m_identifier = identifier;
	}

	/**
	 * Runs after the first sort and before duplicate local entries are merged.
	 */
	private void syncPlayerScores()
	{
		for( LeaderboardController controller : m_controllers )
		{
			controller.syncScore();
		}
	}

	public void addController( LeaderboardController controller )
	{
		// Null controllers are dropped, so the finished checks never see null.
		if( controller != null )
		{
			m_controllers.add( controller );
		}
	}

	public void addEntry( LeaderboardEntry entry )
	{
		// Entries are not de-duplicated here; duplicate local-player entries are merged in
		// buildAndPublish.
		m_entries.add(entry);
	}

	/* Once all results have been returned, this method must be called to 
	 * publish the app-side pending leaderboard. */
	public void buildAndPublish()
	{
		HLOutput.Log("HL_SOCIAL", "buildAndPublish" );

		// Wait for all controllers to finish
		for( LeaderboardController controller : m_controllers )
		{
			// A single unfinished controller aborts the whole build, with nothing sorted or
			// published.
			if( !controller.isFinished() )
				return;
		}

		// The list is sorted with the highest score first, so the local entry the merge keeps is
		// the highest-scoring one.
		Collections.sort(m_entries, new EntryComparator());

		// Sync outgoing score values from the platform
		syncPlayerScores();

		// merge duplicate local player entries
		int firstMeIndex = -1;
		for( int i=0; i<m_entries.size(); ++i )
		{
			if( m_entries.get(i).isMe() )
			{
				if( firstMeIndex != -1 )
				{
					// The kept entry is relabelled Multiple and later ones are removed; local
					// entries from Facebook at 500 and GooglePlay at 300 leave one entry scored
					// 500 with source Multiple.
					m_entries.get(firstMeIndex).setSource( EntrySource.Multiple );
					m_entries.remove(i);
					--i; // Re-check the entry that moved into this index
				}
				else
				{
					firstMeIndex = i;
				}
			}
		}

		Collections.sort(m_entries, new EntryComparator());

		// Signal that the result is available
		Leaderboards.publishPendingLeaderboard( m_identifier );
	}

	boolean errorOccured() { return m_errorOccured; }

	/* Fetches this leaderboard from all providers. */
	public void fetch()
	{
		for( LeaderboardController controller : m_controllers )
		{
			controller.fetchLeaderboard();
		}
	}

	/* Returns all entry data. */
	List<LeaderboardEntry> getEntries() { return m_entries; 	}

	/* Returns a String identifier for this leaderboard. */
	public String getIdentifier() 		{ return m_identifier; 	}

	/* Returns a maximum count of entries for collection */
	public int getMaxEntryCount() 		{ return m_maxEntryCount; }

	/* Returns the local platform's entry */
	LeaderboardEntry getPlayerEntry( EntrySource source )
	{
		// Returns the first local entry with that source, or null; after several local entries are
		// merged, only Multiple finds it.
		for( LeaderboardEntry entry : m_entries )
		{
			if( entry.isMe() && entry.getSource() == source )
			{
				return entry;
			}			
		}
		return null;
	}

	/* Sets an error flag as result of the fetch operation. */
	void setErrorOccured() 				{ m_errorOccured = true; }

	/* Sets a maximum count of entries for collection */
	public void setMaxEntryCount( int maxEntryCount ) { m_maxEntryCount = maxEntryCount; }

	/*! \brief Serialises the members out to a string.
	 * 
	 *  This is not strictly necessary, but it's useful for 
	 *  debugging as well as sending results. */
	@Override
	public String toString()
	{
		// The count in the header is the full list size, taken before any entry is skipped below.
		String serialised = m_identifier + "\n" + m_entries.size() + "\n";

		// The cap is never below 128: with m_maxEntryCount 200 it is 200, and with 0 it is 128.
		int maxEntries = Math.max( m_maxEntryCount, 128 );
		
		if( m_entries.size() > 0 )
		{
			// Serialise each entry
			boolean existsMe = false;
			int countWritten = 0;
			for( LeaderboardEntry entry : m_entries )
			{
				// Local-player entries are never cut off by the cap, so the player's row is
				// written even when it sorts past the limit; only its duplicates are skipped.
				if( !entry.isMe() )
				{
					// Skip the details for non-local player once the max count has been reached
					if( countWritten >= maxEntries )
					{
						continue;
					}
				}
				else if( existsMe )
				{
					// Skip duplicate local entries
					continue;
				}
				else if( entry.isMe() )
				{
					existsMe = true;
				}

				// Each record is five lines: player ID, name, score, source tag and image URL.
				serialised+=entry.getPlayerID()+"\n";
				serialised+=entry.getPlayerName()+"\n";
				serialised+=entry.getScore()+"\n";
				serialised+=entry.getSource().toString()+"\n";
				serialised+=entry.getImageURL()+"\n";
				countWritten++;
			}
		}
		else
		{
			// An empty board writes a count of 0 followed by -1 in place of records.
			serialised+="-1\n";
		}
		return serialised;
	}
	
	/* Used to sort items in the view */
	private class EntryComparator implements Comparator<LeaderboardEntry> 
	{
	    public int compare( LeaderboardEntry lhs, LeaderboardEntry rhs ) 
		{
			// Returns -1 when lhs has the larger score, so higher scores come first; equal scores
			// return 0 and keep their order, since Collections.sort is stable.
			long lhsVal = Long.valueOf(lhs.getScore());
			long rhsVal = Long.valueOf(rhs.getScore());
			
			if( lhsVal == rhsVal )
			{
				return 0;
			}

			return lhsVal > rhsVal ? -1 : 1;
	    }
	}		
}
