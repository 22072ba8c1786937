/*
 * Collects leaderboard query settings: a name, a row count capped at MAX_COUNT, an optional start
 * rank and a higher-or-lower direction flag.
 */
package com.calvotor.sdk.agent.leaderboard;

public class SGLBCriteria
{
	public static long MAX_COUNT = 50;
	
	private String lbname;
	private long count  = MAX_COUNT;
	private long startRank = -1;
	private boolean isHigher = true;
	
	public void setLeaderboardName(String name)
	{
		this.lbname = name;
	}
	
	public String getLeaderboardName()
	{
		return this.lbname;
	}
	
	public void setCount(long count)
	{
		// Clamps only from above: with MAX_COUNT at its initial 50, a request for 80 becomes 50,
		// while 0 or negative counts are kept as given.
		this.count = count > MAX_COUNT ? MAX_COUNT : count;
	}
	
	public long getCount()
	{
		return count;
	}
	
	public void setStartRank(long rank)
	{
		// Zero or negative ranks are ignored, so startRank stays -1 or keeps its last positive
		// value.
		if(rank > 0)
		{
			this.startRank = rank;
		}
	}
	
	public long getStartRank()
	{
		return this.startRank;
	}
	
	public void setIsHigher(boolean value)
	{
		this.isHigher = value;
	}

	public boolean isHigher()
	{
		return isHigher;
	}
}
