/*
 * Wraps one MoPub interstitial and relays its events to a Unity object through UnitySendMessage,
 * tagging each with the interstitial type name. SetAdUnitID creates the interstitial on the UI
 * thread; Load and Show then queue load and show calls for it, and IsLoaded asks whether it is
 * ready. When a load fails, the failure is reported and a reload is posted to a Handler ten
 * seconds later, which Clear cancels before destroying the interstitial and resetting its fields.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;
import android.os.Handler;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.CoreUtilities;

public final class MoPubInterstitialProvider implements MoPubInterstitial.InterstitialAdListener {
	
	/**
	 * One name shared by all instances, set before loading so events reach the right Unity object.
	 */
	private static String s_listenerName;

	public static void SetListenerName(String listenerName)
	{
		s_listenerName = listenerName;
	}
	
	private MoPubInterstitial		m_interstitial;
    private String					m_logPrefix;
    private String					m_interstitialTypeName;
    
    private String					m_loadedMessage;
    private String					m_shownMessage;
    private String					m_clickedMessage;
    private String					m_dismissedMessage;
    
	public MoPubInterstitialProvider()
	{
		
	}

	public void SetAdUnitID(final String interstitialAdUnitID, final String interstitialTypeName) 
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run() 
			{
				// A null or empty ID leaves the previous interstitial and its messages as they
				// were.
				if (!CoreUtilities.IsNullOrEmpty(interstitialAdUnitID))
				{					
					m_interstitialTypeName = interstitialTypeName;
					
					m_loadedMessage = String.format("%s loaded.", m_interstitialTypeName);
					m_shownMessage = String.format("%s shown.", m_interstitialTypeName);
					m_clickedMessage = String.format("%s clicked.", m_interstitialTypeName);
					m_dismissedMessage = String.format("%s dismissed.", m_interstitialTypeName);
					
					m_interstitial = GetMoPubInterstitial(currentActivity, interstitialAdUnitID);
				}
			}
		});	
	}

	private MoPubInterstitial GetMoPubInterstitial(Activity currentActivity, String adUnitID) {

		// Unlike the banner view, the interstitial is built with the activity itself.
		MoPubInterstitial interstitial = new MoPubInterstitial(currentActivity, adUnitID);
		interstitial.setInterstitialAdListener(this);
		interstitial.setLocalExtras(MoPubAdMediator.GetLocalExtras());
		return interstitial;
	}

	public void Show()
	{
		// The null check runs on the caller's thread, so SetAdUnitID's queued work must have run
		// before Show or Load, or the call is dropped.
		if (m_interstitial == null)
			return;

		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run() 
			{
				m_interstitial.show();
			}
		});	
	}

	public void Load() 
	{
		if (m_interstitial == null)
			return;
		
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run() 
			{
				m_interstitial.load();
			}
		});	
	}

	public boolean IsLoaded()
	{

		// isReady is queried on the caller's thread; with no interstitial the answer is false.
		return m_interstitial == null ? false : m_interstitial.isReady();
	}
	
	private String GetLogPrefix()
	{
		if (CoreUtilities.IsNullOrEmpty(m_logPrefix))
			m_logPrefix = String.format("%s %s", "[MoPub]", "[Interstitial]");
		
		return m_logPrefix;
	}
	
	public void Clear() 
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run() 
			{
				// Handler here is the field of that name, not the class; passing null drops every
				// pending reload posted by onInterstitialFailed, so none fires after the destroy.
				Handler.removeCallbacksAndMessages(null);
				
				if (m_interstitial != null)
					m_interstitial.destroy();
				
				m_interstitial = null;
				m_interstitialTypeName = null;
				
				m_clickedMessage = null;
				m_loadedMessage = null;
				m_shownMessage = null;
				m_dismissedMessage = null;
			}
		});	
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		
		AdvertisementUtility.Log(GetLogPrefix(), m_loadedMessage);
		
		// The type name is the payload of each event so Unity can tell interstitial types apart.
		UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", m_interstitialTypeName);
	}

	@Override
	public void onInterstitialFailed(final MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

		String logMessage = GetLog(String.format("%s failed.", m_interstitialTypeName), errorCode);
		AdvertisementUtility.LogError(GetLogPrefix(), logMessage);
		
		// The payload joins the type name, numeric code and code string with '|', so Unity knows
		// which interstitial failed and why.
		String message = String.format("%s|%s|%s", m_interstitialTypeName, errorCode.getIntCode(), errorCode);
		UnityPlayer.UnitySendMessage(s_listenerName, "OnInterstitialLoadFailed", message);
		
		//Reload
		Handler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
		
				// Runs 10000 ms after the failure on the Handler's thread, then hops to the UI
				// thread for the load.
				final Activity currentActivity = UnityPlayer.currentActivity;
				AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
				{
					@Override
					public void run() 
					{
						// Reloads only if the failed interstitial is still the current one; after
						// Clear or a new SetAdUnitID the check fails and the stale one is left
						// alone.
						if (interstitial == m_interstitial)
							interstitial.load();
					}
				});	
			}
		}, 10000);
	}
	
	private static String GetLog(String message, Object obj)
	{
		return String.format("%s errorCode: %s.", message, obj.toString());
	}

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs this provider, which must have one.
	 */
	private final Handler Handler = new Handler();

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {

		AdvertisementUtility.Log(GetLogPrefix(), m_shownMessage);

		UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", m_interstitialTypeName);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		
		AdvertisementUtility.Log(GetLogPrefix(), m_clickedMessage);

		UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", m_interstitialTypeName);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {

		AdvertisementUtility.Log(GetLogPrefix(), m_dismissedMessage);

		UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", m_interstitialTypeName);
	}

}
