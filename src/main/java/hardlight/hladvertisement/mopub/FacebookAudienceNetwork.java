/*
 * Starts Facebook Audience Network with MoPub as the mediation service and the given placement
 * IDs, and sends the listener the finished event when the SDK reports back. A single static
 * instance holds the listener name and serves as the SDK's init callback; it is dropped once the
 * callback runs. The s_initialising flag blocks overlapping starts, and the SDK's own
 * isInitialized check blocks starts after a success.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.Constants;

import java.util.Arrays;
import java.util.List;

public final class FacebookAudienceNetwork implements AudienceNetworkAds.InitListener
{
    private static final String LogPrefix = "[MoPub] [Facebook Audience Network]";
    private static boolean s_initialising = false;
    private static FacebookAudienceNetwork s_instance;

    private String m_listenerName;

    public static void Unity_Initialise(String listenerName, String[] placementIds)
    {
        Activity activity = UnityPlayer.currentActivity;
        if(AudienceNetworkAds.isInitialized(activity))
        {
            AdvertisementUtility.LogError(LogPrefix, "Already initialised.");
            return;
        }
        if(s_initialising)
        {
            AdvertisementUtility.LogError(LogPrefix, "Already initialising.");
            return;
        }
        s_initialising = true;

        // Kept in a static field so the callback object, and the listener name it carries, stay
        // referenced until onInitialized runs.
        s_instance = new FacebookAudienceNetwork(listenerName);

        List<String> placementIdListStr = Arrays.asList(placementIds);
        AudienceNetworkAds.
                buildInitSettings(activity).
                withInitListener(s_instance).
                withMediationService(Constants.MoPubMediator).
                withPlacementIds(placementIdListStr).
                initialize();
    }

    private FacebookAudienceNetwork(String listenerName)
    {
        m_listenerName = listenerName;
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult)
    {
        if (!initResult.isSuccess())
        {
            // A failure is only logged. The listener still receives the same finished event with
            // an empty message, so Unity cannot tell success from failure by the event.
            AdvertisementUtility.LogError(LogPrefix, initResult.getMessage());
        }
        UnityPlayer.UnitySendMessage(m_listenerName, Constants.OnInitialisationFinishedEvent, "");
        // s_initialising is cleared, so a retry after a failed init is allowed.
        s_initialising = false;
        s_instance = null;
    }
}
