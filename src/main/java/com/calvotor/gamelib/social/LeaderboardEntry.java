/*
 * Holds one leaderboard row: player ID, name, image URL, entry type and source, plus a score held
 * as text. The type is fixed at construction and drives isFriend and isMe, while score and source
 * may change afterwards.
 */
package com.calvotor.gamelib.social;

/**
 * The score is kept as a string, but the leaderboard comparator parses it as a long, so setScore
 * needs a decimal integer within long range.
 */
public class LeaderboardEntry 
{
	private final String                     m_playerID;
	private final String                     m_playerName;
	private       String                     m_score;
	private final Leaderboard.EntryType      m_entryType;
	private       Leaderboard.EntrySource    m_entrySource;
	private final String                     m_imageURL;
	
	/**
	 * Placeholder entry: empty strings, score "0", and the Max value of both enums, so neither
	 * isFriend nor isMe holds.
	 */
	LeaderboardEntry()
	{
		m_playerID     = "";
		m_playerName   = "";
		m_score        = "0";
		m_entryType    = Leaderboard.EntryType.Max;
		m_entrySource  = Leaderboard.EntrySource.Max;
		m_imageURL     = "";
	}
	
	LeaderboardEntry( String playerID, String playerName, long score, Leaderboard.EntryType entryType, Leaderboard.EntrySource source, String imageURL )
	{
		m_playerID    = playerID;
		m_playerName  = playerName;
		// Converts the numeric score once, e.g. 1500 is stored as "1500", which always satisfies
		// the long-parsing comparator.
		m_score       = String.valueOf( score );
		m_entryType   = entryType;
		m_entrySource = source;
		m_imageURL    = imageURL;
	}
	
	public String                     getImageURL(){ return m_imageURL; }
	public String                     getPlayerID(){ return m_playerID; }
	public String                     getPlayerName(){ return m_playerName; }
	public String                     getScore(){ return m_score; }
	public Leaderboard.EntrySource    getSource(){ return m_entrySource; }
	
	public final boolean              isFriend(){ return m_entryType.equals( Leaderboard.EntryType.Friend ); }
	public final boolean              isMe(){ return m_entryType.equals( Leaderboard.EntryType.Me ); }
	
	public        void                setScore( String score ){ m_score = score; }
	public        void                setSource( Leaderboard.EntrySource source ){ m_entrySource = source; }
}
