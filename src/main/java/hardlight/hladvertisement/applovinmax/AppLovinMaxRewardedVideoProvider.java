package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.HLUnityCore;

/**
 * Forwards MAX rewarded ad callbacks to the Unity object named by m_listenerName through
 * UnitySendMessage. Each method name sent must match a method on that Unity object.
 */
public final class AppLovinMaxRewardedVideoProvider implements MaxRewardedAdListener 
{
	private final String LogPrefix = "[AppLovinMax] [RewardedVideo]";

	private String m_listenerName;
	private MaxRewardedAd m_rewardedAd;
	
	
	/// <summary>
	/// Sets the name of the Unity object that receives the callbacks.
	/// </summary>
	/// <param name="listenerName">Listener name.</param>
	public void Unity_SetListenerName(String listenerName)
	{
		m_listenerName = listenerName;
	}

	/// <summary>
	/// Creates the rewarded video ad and registers this provider as its listener.
	/// </summary>
	/// <param name="adUnitId">Ad unit id.</param>
	public void Unity_CreateRewardedVideoAd(String adUnitId)
	{
		m_rewardedAd = MaxRewardedAd.getInstance(adUnitId, AppLovinMaxAdMediator.GetSdk(), HLUnityCore.Instance().GetActivity());
		m_rewardedAd.setListener(this);
	}
	
	/// <summary>
	/// Loads the rewarded video ad.
	/// </summary>
	public void Unity_Load()
	{
		// Unity_CreateRewardedVideoAd must run first, and again after Unity_Clear, because
		// m_rewardedAd is used here without a null check.
		m_rewardedAd.loadAd();
	}
	
	/// <summary>
	/// Tells whether the rewarded video ad is ready to show.
	/// </summary>
	/// <returns>True if the ad is ready.</returns>
	public boolean Unity_IsLoaded()
	{
		return m_rewardedAd.isReady();
	}
	
	/// <summary>
	/// Shows the rewarded video ad if it is ready.
	/// </summary>
	public void Unity_Show()
	{
		// If the ad is not ready, nothing is shown and no callback reaches Unity.
		if(m_rewardedAd.isReady())
        {
			m_rewardedAd.showAd();
        }
	}
	
	/// <summary>
	/// Detaches the listener and releases the rewarded video ad.
	/// </summary>
	public void Unity_Clear()
	{
		if(m_rewardedAd != null)
		{
			// The listener is detached first so that later callbacks from this ad no longer reach
			// this provider.
			m_rewardedAd.setListener(null);
		}
		
		m_rewardedAd = null;
	}

	/// <summary>
	/// Raises the ad loaded event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	@Override
	public void onAdLoaded(MaxAd ad)
	{
		AdvertisementUtility.Log( LogPrefix, String.format( "Rewarded video load success of ad unit id %s.", ad.getAdUnitId() ) );
		UnityPlayer.UnitySendMessage(m_listenerName, "OnLoaded", "");
	}

	/// <summary>
	/// Raises the ad failed to load event.
	/// </summary>
	/// <param name="adUnitId">Ad unit id.</param>
	/// <param name="e">Load error.</param>
	@Override
	public void onAdLoadFailed(String adUnitId, MaxError e)
	{
		// Network errors are left out of the error log but still reach Unity, so the game always
		// hears about a failed load.
		if ( !AppLovinMaxUtility.IsNetworkError( e ) )
		{
			AdvertisementUtility.LogError( LogPrefix, "onAdLoadFailed", new AppLovinMaxError( adUnitId, e ) );
		}
		
		// The payload is the code and message joined by '|', so code -1 with message "Timeout"
		// becomes "-1|Timeout".
		String errorInfo = String.format("%s|%s", e.getCode(), e.getMessage());
		UnityPlayer.UnitySendMessage(m_listenerName, "OnLoadFailed", errorInfo);
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) 
	{
		AdvertisementUtility.LogError( LogPrefix, "onAdDisplayFailed", new AppLovinMaxError( ad.getAdUnitId(), error ) );
		
		// This uses the same "code|message" payload as a load failure but is sent as "OnError", so
		// Unity can tell a failed show from a failed load.
		String errorInfo = String.format("%s|%s", error.getCode(), error.getMessage());
		UnityPlayer.UnitySendMessage(m_listenerName, "OnError", errorInfo);
	}

	/// <summary>
	/// Raises the ad opening event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	@Override
	public void onAdDisplayed(MaxAd ad)
	{
		AdvertisementUtility.Log( LogPrefix, String.format( "Rewarded video started of ad unit id %s.", ad.getAdUnitId() ) );
		UnityPlayer.UnitySendMessage(m_listenerName, "OnShown", "");
	}

	/// <summary>
	/// Raises the ad clicked event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	@Override
	public void onAdClicked(MaxAd ad)
	{
		AdvertisementUtility.Log( LogPrefix, String.format( "Rewarded video clicked of ad unit id %s.", ad.getAdUnitId() ) );
		UnityPlayer.UnitySendMessage(m_listenerName, "OnClicked", "");
	}

	/// <summary>
	/// Raises the ad closed event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	@Override
	public void onAdHidden(MaxAd ad)
	{
		AdvertisementUtility.Log( LogPrefix, String.format( "Rewarded video closed of ad unit id %s.", ad.getAdUnitId() ) );
		UnityPlayer.UnitySendMessage(m_listenerName, "OnHidden", "");
	}

	/// <summary>
	/// Logs the rewarded video started event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	@Override
	public void onRewardedVideoStarted(MaxAd ad)
	{
		// Started and completed are only logged; Unity learns of completion through
		// OnReceivedReward.
		AdvertisementUtility.Log( LogPrefix, String.format( "onRewardedVideoStarted %s.", ad.getAdUnitId() ) );
	}

	/// <summary>
	/// Logs the rewarded video completed event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	@Override
	public void onRewardedVideoCompleted(MaxAd ad)
	{
		AdvertisementUtility.Log( LogPrefix, String.format( "onRewardedVideoCompleted %s.", ad.getAdUnitId() ) );
	}

	/// <summary>
	/// Raises the user rewarded event.
	/// </summary>
	/// <param name="ad">Ad.</param>
	/// <param name="reward">Reward.</param>
	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward)
	{
		AdvertisementUtility.Log( LogPrefix, "Rewarded video completed of ad unit id: " + ad.getAdUnitId()
		 + "with reward label: '" + reward.getLabel()
		 + "' amount: '" + reward.getAmount()
		 + "' and isSuccessful: true'." );
		// The payload is always "true"; the reward label and amount are only logged.
		UnityPlayer.UnitySendMessage(m_listenerName, "OnReceivedReward", "true");
	}
}
