/*
 * Callbacks that report leaderboard results: a recorded score, friends' scores, a profile picture
 * fetch with its success flag, the leaderboard list, and errors.
 */
package com.calvotor.sdk.agent.listener;

import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;

import java.util.List;

public interface SGLeaderboardListener
{
	public void onRecordScoreSuccess();

	public void onFetchFriendsScore(String message, List<SGPlayer> scores);

	public void onFetchProfilePicture(String url, SGPlayerImage playerImg, boolean isSuccess);

	public void onFetchLeaderboards(String message, List<SGLeaderboard> list);

	public void onError(String message);
}
