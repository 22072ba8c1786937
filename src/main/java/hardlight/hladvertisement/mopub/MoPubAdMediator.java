/*
 * Collects MoPub setup in static state (mediated network configurations, additional networks and
 * local extras), then builds an SDK configuration from it and starts MoPub on the UI thread. Other
 * classes feed it first: AppLovin adds its adapter configuration and GoogleAdMob adds tags to the
 * local extras. Configurations and networks must be added before Initialise, which reads them when
 * it builds. When MoPub finishes, the listener logs consent details, subscribes a consent-change
 * logger and sends the finished event to the Unity object set through SetListenerName. SetConsent
 * forwards a consent choice to MoPub's personal info manager.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.Constants;
import com.valdelix.hladvertisement.HLAdvertisement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MoPubAdMediator
{
    public static final String LogPrefix = "[MoPub]";
    /**
     * Read only when the finished callback fires, so SetListenerName must be called before
     * initialisation completes.
     */
    private static String s_listenerName;
    private static SdkConfiguration s_sdkConfiguration;
    private static Map<String, Object> s_localExtras = new HashMap<>();
    /**
     * Keyed by adapter configuration class name, so adding the same adapter again replaces its
     * earlier settings map.
     */
    private static Map<String, Map<String, String>> s_mediatedNetworkConfigurations = new HashMap<>();
    private static Set<String> s_additionalNetworks = new HashSet<>();
    /**
     * Set by Initialise and cleared only by the SDK's finished callback.
     */
    private static boolean s_isInitialising;

    public static void SetListenerName(String listenerName)
    {
        s_listenerName = listenerName;
    }

    public static void Clear()
    {
        s_sdkConfiguration = null;

        s_localExtras.clear();
        s_localExtras = null;

        // Each inner configuration map is emptied before the outer references are dropped. This
        // also empties the callers' maps, because AddMediatedNetworkConfiguration stores the map
        // it is given.
        for (Map<String, String> config : s_mediatedNetworkConfigurations.values())
        {
            config.clear();
        }
        s_mediatedNetworkConfigurations.clear();
        s_mediatedNetworkConfigurations = null;

        s_additionalNetworks.clear();
        s_additionalNetworks = null;
    }

    public static void Initialise(String adUnitId)
    {
        // There are two guards: the local flag refuses a call while the start is still pending,
        // and MoPub's own state refuses a call after the start has completed.
        if(s_isInitialising)
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is still initialising.");
            return;
        }
        if(MoPub.isSdkInitialized())
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is already initialised.");
            return;
        }
        AdvertisementUtility.Log(LogPrefix, String.format("Initialise with unitID %s .", adUnitId));
        s_isInitialising = true;

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
        // The SDK logs at debug level only if HLAdvertisement.EnableAdSdkLogging was called before
        // this point. Later calls do not change the built configuration.
        MoPubLog.LogLevel logLevel = HLAdvertisement.IsAdSdkLoggingEnabled() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE;
        builder.withLogLevel(logLevel);
        for (String adapterConfigClassName : s_mediatedNetworkConfigurations.keySet())
        {
            builder.withMediatedNetworkConfiguration(adapterConfigClassName, s_mediatedNetworkConfigurations.get(adapterConfigClassName));
        }
        for (String additionalNetwork : s_additionalNetworks)
        {
            builder.withAdditionalNetwork(additionalNetwork);
        }

        // Kept in a static field, which the UI-thread task reads when it runs later.
        s_sdkConfiguration = builder.build();

        final Activity activity = UnityPlayer.currentActivity;

        // Initialise returns as soon as the task is posted. Completion is reported only through
        // the listener from GetSdkListener.
        AdvertisementUtility.RunSafelyOnUiThread(activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPub.initializeSdk(activity, s_sdkConfiguration, GetSdkListener());
            }
        });
    }

    public static void AddMediatedNetworkConfiguration(String adapterConfigurationClassName, Map<String,String> configuration)
    {
        s_mediatedNetworkConfigurations.put(adapterConfigurationClassName, configuration);
    }

    public static void AddToLocalExtras(String key, Object value)
    {
        s_localExtras.put(key, value);
    }

    public static void AddToAdditionalNetwork(String network)
    {
        s_additionalNetworks.add(network);
    }

    public static void SetConsent(boolean consent)
    {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // A missing manager is logged, and the consent choice is dropped rather than kept for
        // later.
        if(personalInfoManager == null)
        {
            AdvertisementUtility.LogError(LogPrefix, "Personal info manager is not set for setting the consent.");
            return;
        }
        if(consent)
        {
            personalInfoManager.grantConsent();
        }
        else
        {
            personalInfoManager.revokeConsent();
        }
    }

    public static Map<String, Object> GetLocalExtras()
    {
        // Returns the live map, not a copy, so later AddToLocalExtras calls show up in a map a
        // caller already holds.
        return s_localExtras;
    }

    // -----------------------------------------------------------------------------------------
    // INTERNALS
    // -----------------------------------------------------------------------------------------
    private static SdkInitializationListener GetSdkListener()
    {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished()
            {
                // Clearing the flag first lets a later Initialise reach the MoPub state check
                // instead of the in-progress one.
                AdvertisementUtility.Log(LogPrefix, "Initialisation finished.");
                s_isInitialising = false;

                LogConsentInfo();

                PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                if(personalInfoManager != null)
                {
                    // A new listener is subscribed on each finished callback, and it only logs the
                    // old and new status.
                    personalInfoManager.subscribeConsentStatusChangeListener(GetConsentStatusChangeListener());
                }
                else
                {
                    AdvertisementUtility.LogError(LogPrefix, "Personal info manager is not set once the initialisation has finished.");
                }

                // The finished event is sent even when the personal info manager was missing.
                UnityPlayer.UnitySendMessage(s_listenerName, Constants.OnInitialisationFinishedEvent, "");
            }
        };
    }

    private static void LogConsentInfo()
    {
        AdvertisementUtility.Log(LogPrefix, "Log consent info.");
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if(personalInfoManager != null)
        {
            AdvertisementUtility.Log(LogPrefix, String.format("Personal info consent status %s.", personalInfoManager.getPersonalInfoConsentStatus().getValue()));
            AdvertisementUtility.Log(LogPrefix, String.format("GDPR applies %s.", personalInfoManager.gdprApplies()));

            ConsentData consentData = personalInfoManager.getConsentData();
            AdvertisementUtility.Log(LogPrefix, String.format("Current vendor list version %s.", consentData.getCurrentVendorListVersion()));
            AdvertisementUtility.Log(LogPrefix, String.format("Current vendor list Iab format %s.", consentData.getCurrentVendorListIabFormat()));
            AdvertisementUtility.Log(LogPrefix, String.format("Consented vendor list version %s.", consentData.getConsentedVendorListVersion()));
            AdvertisementUtility.Log(LogPrefix, String.format("Consented vendor list Iab format %s.", consentData.getConsentedVendorListIabFormat()));
        }
        else
        {
            AdvertisementUtility.LogError(LogPrefix, "Personal info manager is not set when logging the consent info.");
        }
    }

    private static ConsentStatusChangeListener GetConsentStatusChangeListener()
    {
        return new ConsentStatusChangeListener()
        {
            @Override
            public void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInfo)
            {
                AdvertisementUtility.Log(LogPrefix, "On consent state change.");
                AdvertisementUtility.Log(LogPrefix, String.format("Old consent status %s.", oldConsentStatus.getValue()));
                AdvertisementUtility.Log(LogPrefix, String.format("New consent status %s.", newConsentStatus.getValue()));
                AdvertisementUtility.Log(LogPrefix, String.format("Can collect personal information %s.", canCollectPersonalInfo));
            }
        };
    }
}
