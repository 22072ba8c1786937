/*
 * Initialises the AppLovin SDK once for MoPub mediation and tells a named Unity object when it has
 * finished. The SDK key is also stored as the AppLovin adapter's mediated network configuration in
 * MoPubAdMediator. This call therefore has to come before MoPubAdMediator.Initialise builds its
 * SDK configuration, or the key is not included.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.Constants;

import java.util.HashMap;
import java.util.Map;

public final class AppLovin
{
    private static final String LogPrefix = "[MoPub] [AppLovin]";
    private static boolean s_initialised = false;
    private static boolean s_initialising = false;

    public static void Unity_Initialise(final String listenerName, String sdkKey)
    {
        if(s_initialised)
        {
            AdvertisementUtility.LogError(LogPrefix, "Already initialised.");
            return;
        }
        if(s_initialising)
        {
            AdvertisementUtility.LogError(LogPrefix, "Already initialising.");
            return;
        }
        // From here on, every further call is refused: with the initialising message until the
        // callback fires, then with the initialised one.
        s_initialising = true;

        Map<String, String> appLovinConfiguration = new HashMap<>();
        appLovinConfiguration.put("sdk_key", sdkKey);
        MoPubAdMediator.AddMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), appLovinConfiguration );

        Activity currentActivity = UnityPlayer.currentActivity;
        // Initialise the AppLovin SDK with the current activity as context.
        AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(currentActivity), currentActivity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration)
            {
				// Set in the SDK's callback, just before the listener gets the finished event with
				// an empty message.
				s_initialised = true;
                UnityPlayer.UnitySendMessage(listenerName, Constants.OnInitialisationFinishedEvent, "");
            }
        });
    }
}
