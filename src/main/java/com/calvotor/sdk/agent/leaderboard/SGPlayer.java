package com.calvotor.sdk.agent.leaderboard;

import java.util.Map;

/**
 * Plain holder for one leaderboard entry. Every field is null or zero until its setter is called.
 */
public class SGPlayer
{
	private String name;
	private long rank;
	private long score;
	private String fbId;
	private Map<String,String> metadata;

	/**
	 * get the player name
	 * 
	 * @return player name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * get the rank of the player
	 * 
	 * @return player rank
	 */
	public long getRank()
	{
		return rank;
	}

	/**
	 * get the score of the player
	 * 
	 * @return player score
	 */
	public long getScore()
	{
		return score;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRank(long rank)
	{
		this.rank = rank;
	}

	public void setScore(long score)
	{
		this.score = score;
	}

	public String getFbId()
	{
		return fbId;
	}

	public void setFbId(String fbId)
	{
		this.fbId = fbId;
	}

	/**
	 * Stores the caller's map reference as it is, so later changes to that map show through
	 * getMetadata.
	 */
	public void setMetadata(Map<String,String> meta)
	{
		this.metadata = meta;
	}

	public Map<String,String> getMetadata()
	{
		return this.metadata;
	}
}
