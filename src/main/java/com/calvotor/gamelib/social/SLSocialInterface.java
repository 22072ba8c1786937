package com.calvotor.gamelib.social;

import android.content.Intent;

import com.calvotor.gamelib.ActivityGame;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

/**
 * Results go back to Unity as messages sent to the Community game object.
 */
public final class SLSocialInterface
{	
	public static final String TARGET = "Community";

	/**
	 * Friends are equal when their ids match; name and score are ignored. A score of -1 means none
	 * was given.
	 */
	public static class Friend
	{
		String id;
		String name;
		long score = -1;

		public Friend(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public Friend(String id, String name, long score)
		{
			this.id = id;
			this.name = name;
			this.score = score;
		}

		@Override
		public boolean equals( Object object )
		{
			if( object == null )
			{
				return false;
			}

			if( (object instanceof Friend ) == false )
			{
				return false;
			}

			Friend friend = (Friend)object;

			return friend.id.equals( this.id );
		}
	}

	/*
	 * Authenticate user
	 * Logs the user in to Google Play so we have access to the user information.
	 * @param none
	 */
	public static void Authenticate()
	{
		HLOutput.Log( "HL_SOCIAL", "Authenticate" );

		GooglePlayInterface.GPSignIn();
	}

	/*
	 * GetAchievementProgress
	 *
	 * @param achievementIdentifier = the reference string set in the Google Console for the achievement that we want to check.
	 * @return integer = current achievement progress.
	 */
	public static int GetAchievementProgress( String achievementIdentifier )
	{
		// A result of 0 also covers unknown, unloaded and non-incremental achievements.
		return GooglePlayInterface.GPGetAchievementProgress( achievementIdentifier );
	}

	public static String GetUserID()
	{
		return GooglePlayInterface.GPGetID();
	}

	/**
	 * Unity is sent a "false" auth response before the sign-out.
	 */
	public static void GooglePlayLogout()
	{
		HLOutput.Log( "HL_SOCIAL", "GooglePlayLogOut" );
		GooglePlayInterface.GPLogout();
	}

	/*
	 * Initialise Social SDKs
	 * @param none
	 * @return none
	 */
	public static void Initialise()
	{
		HLOutput.Log( "HL_SOCIAL", "Initialise" );

		// Initialise the Google Play Services
		GooglePlayInterface.GPInit();
	}

	public static void InviteFriend( String id, String data, String packet )
	{
	}

	public static boolean IsSignedIntoGooglePlay()
	{
		return GooglePlayInterface.GPIsSignedIn();
	}

	public static boolean IsSigningIntoGooglePlay()
	{
		return GooglePlayInterface.GPIsSigningIn();
	}

	/*
	 * LoadAchievements
	 *
	 * Loads the achievements from Google Play. This is done to synchronise the local values with the Google Play values.
	 * @param none
	 * @return none
	 */
	public static void LoadAchievements()
	{
		HLOutput.Log( "HL_SOCIAL", "LoadAchievements" );
		GooglePlayInterface.GPLoadAchievements();
	}

	/*
	 * RefreshLeaderboard
	 *
	 * Starts refreshing the given leaderboard unless it is already current or pending.
	 */
	public static void RefreshLeaderboard( String leaderboardID, int entryCount )
	{
		// Current boards also block a refresh, and they stay current until
		// RefreshLeaderboardFinished clears them, so that call must come before the same board is
		// refreshed again.
		if( Leaderboards.getLeaderboard( leaderboardID ) != null || Leaderboards.getPendingLeaderboard( leaderboardID ) != null )
		{
			HLOutput.Log( "HL_SOCIAL", "RefreshLeaderboard - board already processing " + leaderboardID );
			return;
		}

		HLOutput.Log( "HL_SOCIAL", "RefreshLeaderboard - adding board to be refreshed " + leaderboardID );

		Leaderboards.refreshLeaderboard( leaderboardID, entryCount );
	}

	/*
	 * RefreshLeaderboardFinished()
	 *
	 * Once the leaderboard information has been sent back to C#, the data is no longer required on the Android side.
	 *
	 * To reduce memory usage, once the leaderboard has been sent back to Unity, we can flush the data on the Android side.
	 */
	public static void RefreshLeaderboardFinished( String identifier )
	{
		HLOutput.Log( "HL_SOCIAL", "RefreshLeaderboardFinished " + identifier );
		Leaderboards.clearLeaderboard( identifier );
	}

	public static void SendScore( String identifier, long score )
	{
	}

	/*
	 * SetAchievementProgress
	 *
	 * Sets a value for an achievement when the progress (incremental achievement) is made earlier.
	 * For example if you have an achievement "Collect 10 rings" and you get 5 rings in the level, you can set the
	 * progress to 50% using this function.
	 *
	 * @param achievementIdentifier = THe achievement ID in Google Play
	 * @param achievementProgress = The progress value that should be set. If the value is not greater than 0, no action will be taken.
	 */
	public static boolean SetAchievementProgress(String achievementIdentifier, int achievementProgress)
	{
		if (achievementProgress > 0)
		{
			return GooglePlayInterface.GPUpdateAchievement(achievementIdentifier, achievementProgress);
		}

		return false;
	}

	/**
	 * Delivers any auth result that was held back until Unity's target was marked active.
	 */
	public static void SetUnityTargetActive()
	{
		GooglePlayInterface.SetUnityTargetActive();
	}

	public static void SocialShareMessage(String subject, String text)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		ActivityGame.GetActivity().startActivityForResult( Intent.createChooser(sendIntent, "Share via"), 11004 );
	}

	/* ViewAchievements
	*
	* This function allows the player to view the Google play overlay activity for their achievements
	*/
	public static void ViewAchievements()
	{
		HLOutput.Log("HL_SOCIAL", "ViewAchievements");
		GooglePlayInterface.GPViewAchievements();
	}

	/**
	 * Sends the serialised board as the payload of OnRefreshSuccess. For a null board it sends
	 * OnRefreshFailed with an empty payload.
	 */
	public static void onRefreshComplete( Leaderboard completedLeaderboard )
	{
		if( completedLeaderboard != null )
		{
			HLOutput.Log( "HL_SOCIAL", "OnRefreshSuccess" );

			UnityPlayer.UnitySendMessage( TARGET, "OnRefreshSuccess", completedLeaderboard.toString() );
		}
		else
		{
			HLOutput.Log( "HL_SOCIAL", "OnRefreshFailed" );

			UnityPlayer.UnitySendMessage( TARGET, "OnRefreshFailed","" );
		}
	}
}
