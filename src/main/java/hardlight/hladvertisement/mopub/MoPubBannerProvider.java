/*
 * Shows a single MoPub banner inside a full-screen RelativeLayout overlay laid over the Unity
 * activity's content, and reports banner events to a Unity object by UnitySendMessage. SetAdUnitID
 * must run first: it creates the overlay once and builds a fresh MoPubView, destroying any earlier
 * one. Show requests the ad on its first call and attaches the view, Hide detaches it, and Clear
 * destroys the view and takes the overlay off the screen. View work is queued through
 * AdvertisementUtility.RunSafelyOnUiThread, while the MoPub callbacks log and forward events using
 * messages prebuilt from the banner type name.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLUnityCore;

public final class MoPubBannerProvider implements MoPubView.BannerAdListener {

	/**
	 * Shared by every banner provider instance, so callbacks send to whatever name was set last;
	 * it should be set before any ad is loaded.
	 */
	private static String s_listenerName;
	public static void SetListenerName(String listenerName)
	{
		s_listenerName = listenerName;
	}
	
	/**
	 * Container the banner is added to; created once by SetAdUnitID and detached from its parent
	 * only by Clear.
	 */
	private RelativeLayout			m_contentView;
    private String					m_logPrefix;
    private MoPubView				m_bannerView;
    private String					m_bannerTypeName;
    /**
     * True once loadAd has been requested for the current view, not when the ad has arrived; reset
     * whenever that view is destroyed so the next Show loads again.
     */
    private boolean					m_isBannerLoaded;
    /**
     * Derived from the height in GetMoPubView and passed to loadAd on the first Show.
     */
    private MoPubView.MoPubAdSize	m_moPubAdSize;

    /**
     * Log lines built once per SetAdUnitID from the type name so the callbacks do no formatting;
     * Clear sets them back to null.
     */
    private String					m_loadedMessage;
    private String					m_collapsedMessage;
    private String					m_clickedMessage;
    private String					m_expandedMessage;
	
	public MoPubBannerProvider()
	{

	}

	public void SetAdUnitID(final String bannerAdUnitID, final String bannerTypeName, final boolean isPlacedAtTheBottom, final int widthInDip, final int heightInDip)
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run()
			{	
		        // The overlay is added to the activity only on the first call; later calls reuse
		        // it, even when the ad unit ID is empty.
		        if (m_contentView == null) {
		            m_contentView = new RelativeLayout(currentActivity);
		            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		            currentActivity.addContentView(m_contentView, adViewParams);
		        }
		        
		        // A null or empty ad unit ID leaves any existing banner and its messages
		        // untouched.
		        if (!CoreUtilities.IsNullOrEmpty(bannerAdUnitID))
		        {
		        	m_bannerTypeName = bannerTypeName;
		        	
		    		m_loadedMessage = String.format("%s loaded.", m_bannerTypeName);
		    		m_collapsedMessage = String.format("%s collapsed.", m_bannerTypeName);
		    		m_clickedMessage = String.format("%s clicked.", m_bannerTypeName);
		    		m_expandedMessage = String.format("%s expanded.", m_bannerTypeName);
		        	
		        	// The old view is detached and destroyed before the new one replaces it, and
		        	// the flag is cleared so the next Show loads the new unit.
		        	if (m_bannerView != null)
		        	{
		        		m_contentView.removeView(m_bannerView);
		        		m_bannerView.destroy();
		        		m_isBannerLoaded = false;
		        	}
		        	m_bannerView = GetMoPubView(currentActivity, bannerAdUnitID, isPlacedAtTheBottom, widthInDip, heightInDip);
		        }
			}
		});
	}

    private MoPubView GetMoPubView(Activity currentActivity, String bannerAdUnitID, boolean isPlacedAtTheBottom, int widthInDip, int heightInDip) {
        // The view takes the application context rather than the activity and is not added to the
        // overlay here; Show attaches it.
        final MoPubView bannerView = new MoPubView(currentActivity.getApplicationContext());
        bannerView.setLocalExtras(MoPubAdMediator.GetLocalExtras());
        bannerView.setAdUnitId(bannerAdUnitID);
        bannerView.setBannerAdListener(this);
        // The ad size is chosen from the height alone; the width only affects the layout params.
        m_moPubAdSize = MoPubView.MoPubAdSize.valueOf(heightInDip);
        bannerView.setLayoutParams(GetRelativeLayoutParams(isPlacedAtTheBottom, widthInDip, heightInDip));
        return bannerView;
    }

    private RelativeLayout.LayoutParams GetRelativeLayoutParams(boolean isPlacedAtTheBottom, int widthInDip, int heightInDip)
    {
    	// Sizes arrive in dip and are turned into pixels by HLUnityCore, giving a fixed-size
    	// banner pinned to the top or bottom edge and centred horizontally.
    	int widthInPixels = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(widthInDip);
    	int heightInPixels = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(heightInDip);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
        layoutParams.addRule(isPlacedAtTheBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layoutParams;
    }

	public void Show() 
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run() 
			{
				if (m_contentView == null)
					return;

				if (m_bannerView == null)
					return;

				// Loading is deferred to the first Show of each view; the flag is set first so
				// later Show calls only re-attach the view.
				if (!m_isBannerLoaded)
				{
					m_isBannerLoaded = true;
					m_bannerView.loadAd(m_moPubAdSize);
				}
				
				// Calling Show twice without a Hide in between leaves the banner in the container once.
				if (m_bannerView.getParent() == null)
					m_contentView.addView(m_bannerView);
				
				// OnShown is sent even if the ad has not arrived yet; OnLoaded comes separately
				// from onBannerLoaded.
				UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", "");
			}
		});
	}

	/**
	 * Reads the view tree directly on the caller's thread instead of through the UI-thread runner;
	 * true only while the banner is a child of the overlay.
	 */
	public boolean IsShown()
	{
		if (m_contentView == null)
			return false;
		
		if (m_bannerView == null)
			return false;
		
		return m_contentView.indexOfChild(m_bannerView) >= 0;
	}

	public void Hide() 
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run()
			{
				if (m_contentView == null)
					return;
				
				if (m_bannerView == null)
					return;
				
				// Removing a view that is not a child does nothing, so OnHidden is sent whether or
				// not the banner was showing.
				m_contentView.removeView(m_bannerView);
				
				UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", "");
			}
		});
	}

	public void Clear(final boolean isShutdown) 
	{
		final Activity currentActivity = UnityPlayer.currentActivity;
		AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), currentActivity, new Runnable()
		{
			@Override
			public void run() 
			{
				if (m_bannerView != null)
				{
					// During shutdown no OnHidden is sent; the banner is destroyed in place and
					// the overlay removal below takes it off screen.
					if (IsShown() && !isShutdown)
					{
						// This runs on the UI thread, so Hide's runnable runs at once, while both
						// fields are still set, and sends OnHidden.
						Hide();
					}
					
					m_bannerView.destroy();
					m_isBannerLoaded = false;
				}
				
				// Taking the overlay off the activity means a later SetAdUnitID builds and adds a
				// fresh one.
				if (m_contentView != null && m_contentView.getParent() != null)
					((ViewGroup) m_contentView.getParent()).removeView(m_contentView);
				m_bannerView = null;
				m_contentView = null;
				
				m_bannerTypeName = null;
				
				m_loadedMessage = null;
				m_clickedMessage = null;
				m_collapsedMessage = null;
				m_expandedMessage = null;
			}
		});
	}

	private String GetLogPrefix()
	{
		if (CoreUtilities.IsNullOrEmpty(m_logPrefix))
			m_logPrefix = String.format("%s %s", "[MoPub]", "[Banner]");
		
		return m_logPrefix;
	}
	
	@Override
	public void onBannerLoaded(MoPubView banner) {
		
		AdvertisementUtility.Log(GetLogPrefix(), m_loadedMessage);
		
		UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", "");
	}

	@Override
	public void onBannerClicked(MoPubView banner) {

		AdvertisementUtility.Log(GetLogPrefix(), m_clickedMessage);
		
		UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", "");
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {

		AdvertisementUtility.Log(GetLogPrefix(), m_collapsedMessage);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {

		AdvertisementUtility.Log(GetLogPrefix(), m_expandedMessage);
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

		String logMessage = GetLog(String.format("%s failed.", m_bannerTypeName), errorCode);
		AdvertisementUtility.LogError(GetLogPrefix(), logMessage);
		
		// The payload is the numeric error code, a '|', then the code's string form, for the Unity
		// side to split.
		String message = String.format("%s|%s", errorCode.getIntCode(), errorCode);
		UnityPlayer.UnitySendMessage(s_listenerName, "OnLoadFailed", message);
	}
	
	private static String GetLog(String message, Object obj)
	{
		// Produces "<message> errorCode: <code>."; toString is called on obj, so it must not be
		// null.
		return String.format("%s errorCode: %s.", message, obj.toString());
	}

}
