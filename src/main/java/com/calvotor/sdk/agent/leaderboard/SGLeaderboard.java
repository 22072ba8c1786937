package com.calvotor.sdk.agent.leaderboard;

import java.util.List;

/**
 * One leaderboard section of a getLeaderboards answer: its name and its ranked players.
 */
public class SGLeaderboard
{
	private String name;
	private List<SGPlayer> players;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<SGPlayer> getPlayers()
	{
		return players;
	}

	public void setPlayers(List<SGPlayer> players)
	{
		this.players = players;
	}
}
