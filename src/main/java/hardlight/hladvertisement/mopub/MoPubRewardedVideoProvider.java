/*
 * Drives MoPub's static rewarded-ad API by ad unit ID on Unity's behalf. Unity_CreateListener must
 * come first, registering one MoPubRewardedVideoListener globally; load and show are queued on the
 * UI thread, availability is asked directly, and Unity_Clear unregisters the listener.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedAds;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;

public final class MoPubRewardedVideoProvider {
	
    private static final String s_logPrefix = String.format("%s %s", "[MoPub]", "[RewardedVideo]");

    private MoPubRewardedVideoListener m_listener;
  
	public MoPubRewardedVideoProvider()
	{
	}

	public void Unity_CreateListener(String listenerName) {
		
        // Only one listener is allowed; a second call is logged and ignored, keeping the first
        // listener's Unity name, until Unity_Clear's queued work has nulled the field.
        if (m_listener != null)
        {
            AdvertisementUtility.LogError(s_logPrefix, "Listener already created. Multiple listeners are not supported.");
            return;
        }
        
        // Assigned on the caller's thread at once, so a repeat call is refused even before the
        // registration below has run.
        m_listener = new MoPubRewardedVideoListener(listenerName);

		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(s_logPrefix, currentActivity, new Runnable()
		{
			@Override
			public void run()
			{
				MoPubRewardedAds.setRewardedAdListener(m_listener);
			}
		});	
	}

	public void Unity_Show(final String adUnitID)
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(s_logPrefix, currentActivity, new Runnable()
		{
			@Override
			public void run()
			{
				MoPubRewardedAds.showRewardedAd(adUnitID);
			}
		});	
	}

	public void Unity_Load(final String adUnitID)
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(s_logPrefix, currentActivity, new Runnable()
		{
			@Override
			public void run()
			{
				MoPubRewardedAds.loadRewardedAd(adUnitID);
			}
		});	
	}

	public boolean Unity_IsAvailable(String adUnitID)
	{
		// Checked on the caller's thread rather than queued like load and show.
		return MoPubRewardedAds.hasRewardedAd(adUnitID);
	}

	public void Unity_Clear() 
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(s_logPrefix, currentActivity, new Runnable()
		{
			@Override
			public void run()
			{
				MoPubRewardedAds.setRewardedAdListener(null);
				m_listener = null;
			}
		});	
	}

}
