/*
 * Bridges Google Play Games sign-in and achievements to Unity, keeping all state in static fields.
 * GPInit copies the GameHelper from ActivityGame and must run before any method that dereferences
 * it; GPNotifySignIn calls it on demand. Sign-in results become an auth response string, which is
 * sent to the Unity "Community" object at once if SetUnityTargetActive has run and is otherwise
 * held until it does. GPLoadAchievements fills a cache of achievement progress asynchronously.
 * GPUpdateAchievement uses that cache to turn an absolute progress value into an unlock or an
 * increment delta.
 */
package com.calvotor.gamelib.social;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.GameHelper;
import com.calvotor.gamelib.cloud.CloudInterface;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class GooglePlayInterface
{
    private static final String TARGET = "Community";
	/**
	 * Set once Unity is ready to receive messages; before that, auth responses are only stored.
	 */
	private static boolean m_unityTargetActive = false;
	
	/**
	 * Null means nothing is waiting to be sent; otherwise it holds "false", or "true", the player
	 * ID and the display name separated by newlines.
	 */
	private static String m_authResponse = null;
	private static String m_userID = "";
    private static String LEADERBOARD_ID = "CgkI-9_QnpoeEAIQEA";

	/**
	 * Null until the first successful load; maps each achievement ID to its current steps, or to
	 * -1 for non-incremental achievements.
	 */
	private static Map<String, Integer> s_achievementValues;
	private static GameHelper s_gpgHelper;

    private static long m_userScore = 0;

    private static Vector<SLSocialInterface.Friend> friendList = new Vector<>();
    public static int GPGetAchievementProgress(String achievementIdentifier)
	{			
		if (achievementIdentifier == null)
		{
			HLOutput.Log("HL_GOOGLE_PLAY", "Trying to get achievement progress for null ID.");
			return 0;
		}
		
		if (s_achievementValues == null){
			HLOutput.Log("HL_GOOGLE_PLAY", String.format("Trying to get progress achievement when not initialised - ID: %1$s.", achievementIdentifier));
			return 0;
		}

		// Absent IDs and non-incremental achievements (stored as -1) both report 0, so callers
		// cannot tell them apart from zero progress.
		Integer value = s_achievementValues.get(achievementIdentifier);
		
		if (value == null)
			return 0;
		
		if (value == -1)
			return 0;
							
		return value;
	}

	public static String GPGetID()
	{
        return m_userID;
	}
	
	public static String GPGetName()
	{
		return Games.Players.getCurrentPlayer(s_gpgHelper.getGamesClient()).getDisplayName();
	}
	
	public static void GPInit()
	{
		s_gpgHelper = ActivityGame.s_gpgHelper;
	}
	
	public static boolean GPIsSignedIn()
	{
		if (s_gpgHelper == null)
			return false;

		return s_gpgHelper.isSignedIn();
	}
	
	public static boolean GPIsSigningIn(){
		if (s_gpgHelper == null)
			return false;
		
		return s_gpgHelper.isSigningIn();
	}
	
	public static void GPLoadAchievements()
	{
		HLOutput.Log("HL_GOOGLE_PLAY", "LoadAchievements called...");
		
		// Skips the request while disconnected, so the cache stays null and later updates keep
		// returning false.
		if (!s_gpgHelper.getGamesClient().isConnected())
			return;
		
		PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load( s_gpgHelper.getGamesClient(), false );
		result.setResultCallback( new ResultCallback<Achievements.LoadAchievementsResult>()
		{
			@Override
			public void onResult( Achievements.LoadAchievementsResult result )
			{
				int status = result.getStatus().getStatusCode();
				
				AchievementBuffer buffer = result.getAchievements();
				
				// Process the result
				if (status == GamesStatusCodes.STATUS_OK)
				{
					int n = buffer.getCount();
					// The cache is replaced wholesale on each successful load, so entries from a
					// previous load don't survive.
					s_achievementValues = new HashMap<>(n);
					
					for( int i = 0; i < n; ++i )
					{
						final Achievement achievement = buffer.get(i);
						String achievementID = achievement.getAchievementId();
						
						// -1 marks standard achievements, whose unlocked state is not tracked
						// here; only incremental ones keep a step count.
						int currentSteps = -1;
						if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
						{
							currentSteps = achievement.getCurrentSteps();
						}
						
						s_achievementValues.put(achievementID, currentSteps);
					}
										
					HLOutput.Log( "HL_GOOGLE_PLAY", "LoadAchievements success - " + buffer.getCount() + " achievements found." );
					// Tells Unity the progress values are ready to query.
					UnityPlayer.UnitySendMessage(TARGET, "OnAndroidAchievementsFetched", "");
				}
				else
				{
					HLOutput.Log("HL_GOOGLE_PLAY", "LoadAchievements failed with code - " + status);
				}
				
				// Closed on both the success and the failure path, so the buffer is released
				// either way.
				buffer.close();
			}
		} );
	}
	
	public static void GPLogout()
	{
		GPLogout(false);
	}
	
	/**
	 * Reports a failed sign-in ("false") to Unity and CloudInterface before asking the helper to
	 * sign out.
	 */
	public static void GPLogout(boolean bOnlyLogoutThisSession)
	{
		GPNotifySignIn(false);
		ActivityGame.s_gpgHelper.signOut(bOnlyLogoutThisSession);
	}
	
	public static void GPNotifySignIn( boolean bSuccess )
	{
		HLOutput.Log( "HL_GOOGLE_PLAY", "GPNotifySignIn - " + bSuccess );
		if (s_gpgHelper == null)
		{
			GPInit();
		}
		
		try
		{
			// On success the response has three lines, e.g. "true\n<id>\n<name>"; m_userID is kept
			// for GPGetID and is not reset by a later failed or signed-out notification.
			if( bSuccess == true )
			{			
				Player player = Games.Players.getCurrentPlayer( s_gpgHelper.getGamesClient() );
									
				m_userID = player.getPlayerId();
				m_authResponse = "true\n" +
								 m_userID + "\n" +
							     player.getDisplayName();
				
				HLOutput.Log( "HL_GOOGLE_PLAY", m_authResponse );
			}
			else
			{
				m_authResponse = "false";
			}	
		
			if (m_unityTargetActive == true){
				SendAuthResponse();
			}
		}
		catch (Exception gpFail){ 
			HLOutput.Log( "HL_GOOGLE_PLAY", "GPNotifySignIn - player lookup failed: " + gpFail.getMessage() );
			m_authResponse = "false";
			if (m_unityTargetActive == true){
				SendAuthResponse();
			}
		}
		// Runs on every path, including after a caught lookup failure, and passes the original
		// flag even when the response became "false".
		CloudInterface.GPNotifySignIn(bSuccess);
	}
	
	public static void GPSignIn()
	{		
		s_gpgHelper.beginUserInitiatedSignIn();
	}
	
	public static boolean GPUpdateAchievement(String achievementID, int progress)
	{	
		HLOutput.Log("HL_GOOGLE_PLAY", "GPUpdateAchievement called");
		if (s_achievementValues == null)
		{
			// The first call only starts the asynchronous load and returns false; the update
			// itself is not queued, so the caller must repeat it after the load completes.
			GPLoadAchievements();
			return false;
		}
		
		// Fails when the client has disconnected, even though the cache exists.
		if (s_achievementValues == null || !s_gpgHelper.getGamesClient().isConnected())
		{
			HLOutput.Log("HL_GOOGLE_PLAY", "GPUpdateAchievement failed, not connected");
			return false;
		}
		
		int currentValue = -1;
		try
		{
			// Unboxing the null returned for an unknown ID throws NullPointerException, which is
			// how unknown achievement IDs end up returning false.
			currentValue = s_achievementValues.get(achievementID);
		}
		catch (NullPointerException ne)
		{
			HLOutput.Log("HL_GOOGLE_PLAY", "GPUpdateAchievement - NullPointerException when trying to get the value for identifier " + achievementID);
			return false;
		}
		catch (Exception e)
		{
			HLOutput.Log("HL_GOOGLE_PLAY", "GPUpdateAchievement - Exception when trying to get the value for identifier " + achievementID + ", exception: " + e.getMessage());
			return false;
		}
		
		HLOutput.Log("HL_GOOGLE_PLAY", "GPUpdateAchievement " + achievementID + " Current = " + currentValue + " New = " + progress );
		
		// For a standard achievement any positive progress unlocks it; the cache keeps -1, so each
		// later positive call sends the unlock again.
		if (currentValue == -1)
		{
			// Unlock achievement
			if (progress > 0)
				Games.Achievements.unlock(s_gpgHelper.getGamesClient(), achievementID);
		}
		else
		{			
			// Progress is absolute: with 3 steps cached and progress 7, the increment is 4 and the
			// cache becomes 7; progress at or below the cached value sends nothing but still
			// returns true.
			if( progress > currentValue )
			{				
				int delta = progress - currentValue;
				Games.Achievements.increment( s_gpgHelper.getGamesClient(), achievementID, delta);
				s_achievementValues.put(achievementID, progress);
				HLOutput.Log( "HL_GOOGLE_PLAY", "GPUpdateAchievement - updated delta " + delta );
			}						
		}	
		
		return true;
	}
	
	public static void GPViewAchievements()
	{
		// Does nothing while disconnected, so no overlay appears and no error is reported.
		if( s_gpgHelper.getGamesClient().isConnected() == true )
		{			  		   	     
			ActivityGame.GetActivity().startActivityForResult( Games.Achievements.getAchievementsIntent( s_gpgHelper.getGamesClient() ), 11002 );                   
		}
	}
	
	private static void SendAuthResponse()
	{
		UnityPlayer.UnitySendMessage( TARGET, "OnGameCenterAuthenticateComplete", m_authResponse);
	}

	
	/**
	 * Flushes a response that arrived before Unity was ready, then clears it so that stored
	 * response is sent only once.
	 */
	public static void SetUnityTargetActive()
	{
		m_unityTargetActive = true;
		
		if (m_authResponse != null)
		{
			SendAuthResponse();
			m_authResponse = null;
		}
	}

	public static String getPnoteGUID()
	{
		return "gc-"+Games.Players.getCurrentPlayerId(s_gpgHelper.getGamesClient());
	}

}
