/*
 * Connects a Unity game to the MoPub ads SDK on Android, covering SDK start-up, GDPR consent, two
 * banner sizes, an interstitial and a second interstitial used for cross promotion.
 * InitialiseMoPub must run first: it stores the activity and privacy flags in static fields and
 * starts SDK initialization on the UI thread, and its listener then pushes consent state and tells
 * Unity. Most other public entry points check isMoPubSdkInitialized, log an error and return when
 * it is false, and otherwise post their SDK work to the UI thread through the stored activity.
 * Results reach Unity through UnitySendMessage to one receiving object, and the static s_showingAd
 * flag, set by the interstitial listeners, blocks new loads and shows while a full-screen ad is
 * open. Each SDK call goes through a helper that logs it with Logger.d, runs it only when
 * DexBridge.isSDKEnabled reports the SDK package enabled, and times it with StartTimeStats.
 */
package com.cydedor.adproviders.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.calvotor.gamelib.ActivityGame;
import com.unity3d.player.UnityPlayer;
import com.verizon.ads.VASAds;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class holds one shared set of ad objects and flags for the whole
 * process; view and ad work is posted with runOnUiThread rather than run on the calling thread.
 */
public final class PTAdProviderMopubNative
{
    /**
     * Format string for DebugLog and ErrorLog; the single %s takes the message, so "Banner
     * loaded." is logged as "[CydeDor] [MoPub] [Native] Banner loaded.".
     */
    private static final String LOG_PREFIX = "[CydeDor] [MoPub] [Native] %s";
    /**
     * Name of the Unity GameObject passed as the first argument of every UnitySendMessage call
     * here; the second argument names the method invoked on it, such as MPOnInitSuccess.
     */
    private static final String UNITY_ADS_OBJECT_NAME = "PTAdProviderMoPub";
    /**
     * Log tag for both DebugLog and ErrorLog, so all of this class's log lines can be filtered by
     * the tag Unity.
     */
    private static final String UNITY = "Unity";

    /**
     * Set only by InitialiseMoPub; the other entry points use it for runOnUiThread and for
     * building views once their initialization check passes.
     */
    private static Activity s_activity;
    /**
     * Starts true, so DebugLog writes output even before InitialiseMoPub replaces it with the
     * caller's flag; it also picks the SDK log level, DEBUG versus NONE.
     */
    private static boolean s_isDevBuild = true;
    /**
     * Current GDPR consent; read by GetNpaValue and UpdateMoPubConsent, and changed after start-up
     * only through SetConsent.
     */
    private static boolean s_isGDPRConsented = false;
    /**
     * Drives the tagForChildDirectedTreatment extra (1 or 0) and the flag passed to
     * VASAds.setCoppa once initialization finishes.
     */
    private static boolean s_isCOPPA = false;
    /**
     * Key under which the npa value is stored, both in the network configuration map at start-up
     * and in the adapter's npa bundle in SetConsent.
     */
    private static String s_npa = "npa";
    /**
     * npa value used when consent is granted; GetNpaValue returns it when s_isGDPRConsented is
     * true.
     */
    private static String s_grantConsentNpaValue = "0";
    /**
     * npa value used when consent is not granted; GetNpaValue returns it when s_isGDPRConsented is
     * false.
     */
    private static String s_revokeConsentNpaValue = "1";
    /**
     * Fetched lazily in InitialiseGDPR; until then UpdateMoPubConsent does nothing, and it stays
     * null if the wrapper finds the SDK disabled.
     */
    private static PersonalInfoManager s_personalInfoManager;
    /**
     * Built in InitialiseMoPub on the calling thread and read later inside the runnable that
     * starts the SDK on the UI thread.
     */
    private static SdkConfiguration s_sdkConfiguration;
    /**
     * Passed to the SDK as the mediated network configuration for the Google Play Services
     * adapter, keyed by that adapter's class name; it holds only the npa entry.
     */
    private static HashMap<String, String> s_adMobNetworkConfiguration = new HashMap<String, String>();
    /**
     * One map shared by both banner views and both interstitials as local extras, so the age tags
     * written in InitialiseMoPub apply to every ad request.
     */
    private static Map<String, Object> s_adMobLocalExtras = new HashMap<String, Object>();
    private static MoPubInterstitial s_mopubInterstitial = null;
    private static InterstitialListener s_interstitialListener = null;
    private static CrossPromotionListener s_crossPromotionListener = null;
    private static MoPubView s_bannerAdSmallView = null;
    private static MoPubView s_bannerAdLargeView = null;
    /**
     * Full-screen RelativeLayout added over the activity content in InitBannerAd; banners are
     * attached to and removed from it, never from the activity directly.
     */
    private static RelativeLayout s_adContainer = null;
    /**
     * Layout rules for the 50-high banner: bottom of the container, centered.
     */
    private static RelativeLayout.LayoutParams s_smallAdParams = null;
    /**
     * Layout rules for the 250-high banner: top of the container, centered.
     */
    private static RelativeLayout.LayoutParams s_largeAdParams = null;
    private static float s_scale = 0;
    private static float s_yLarge = 50;
    /**
     * Set by onInterstitialShown and cleared by onInterstitialDismissed in both interstitial
     * listeners; LoadBannerAd, ShowBannerAd and the Load and Show calls for both interstitials
     * return early while it is true.
     */
    private static boolean s_showingAd = false; //if true, a ad is being shown so why load another?
    /**
     * Replaced with a fresh instance on each InitBannerAd call, but only views created in that
     * same call get it attached.
     */
    private static BannerListener s_bannerListener = null;
    /**
     * Second MoPubInterstitial, separate from s_mopubInterstitial, with its own listener that
     * reports cross-promotion events to Unity.
     */
    private static MoPubInterstitial s_mopubCrossPromotion;

    /**
     * Created once and reused, so repeated GDPR setup subscribes the same listener instance.
     */
    private static ConsentStatusChangeListener s_consentStatusChangeListener;
    /**
     * Cached on the first CheckConsentStateVendorList call and reused for every later log of
     * vendor-list values.
     */
    private static ConsentData s_consentData;

    /**
     * Returns at once if the SDK already reports itself initialized. Otherwise it stores the
     * activity and flags, fills the AdMob local extras and npa configuration, builds the
     * SdkConfiguration and starts initialization on the UI thread. The result is asynchronous:
     * MPOnInitSuccess is sent to Unity from the listener, and until the SDK reports initialized
     * every gated entry point logs an error and returns.
     */
    public static void InitialiseMoPub(final Activity activity, final String adUnitId, boolean isGDPRConsented, boolean isDevBuild, boolean isCOPPA, boolean includeAgeFlags, boolean isUnderAge)
    {
        // Only a finished initialization stops a repeat call; a second call made while the first
        // is still pending passes this check and overwrites the stored flags and extras.
        if(isMoPubSdkInitialized())
        {
            return;
        }

        s_isDevBuild = isDevBuild;
        s_activity = activity;
        s_isGDPRConsented = isGDPRConsented;
        s_isCOPPA = isCOPPA;

        DebugLog("InitialiseMoPub");

        // Child-directed flag as an int; isCOPPA true gives 1 and false gives 0.
        int isCOPPAAsInt = s_isCOPPA ? 1 : 0;
        // With includeAgeFlags true, isCOPPA true and isUnderAge false, the extras become
        // tagForChildDirectedTreatment=1 and tagForUnderAgeOfConsent=0; with includeAgeFlags false
        // only the child-directed tag is written.
        if(includeAgeFlags)
        {
            s_adMobLocalExtras.put("tagForChildDirectedTreatment", isCOPPAAsInt);
            s_adMobLocalExtras.put("tagForUnderAgeOfConsent", isUnderAge ? 1 : 0);
        }
        else
        {
            // The map is static and put only overwrites, so a tagForUnderAgeOfConsent entry
            // written by an earlier call with includeAgeFlags true is not removed here.
            s_adMobLocalExtras.put("tagForChildDirectedTreatment", isCOPPAAsInt);
        }

        // Example: isGDPRConsented false gives "1" and true gives "0", stored under the npa key
        // before the configuration is built.
        String npaBundle = GetNpaValue();

        s_adMobNetworkConfiguration.put(s_npa, npaBundle);

        // Read from the inside out: a builder for adUnitId, then log level DEBUG in dev builds and
        // NONE otherwise, then the npa map attached as the configuration for the adapter named by
        // GooglePlayServicesAdapterConfiguration's class name, then build.
        s_sdkConfiguration = buildSdkConfiguration(withMediatedNetworkConfiguration(withLogLevel(createSdkConfigurationBuilder(adUnitId), s_isDevBuild ? getDebugLogLevel() : getNoneLogLevel()), GooglePlayServicesAdapterConfiguration.class.getName(), s_adMobNetworkConfiguration));

        // SDK start is posted to the UI thread, so this method returns before initialization
        // begins; the listener created by initSdkListener receives the result.
        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Uses the application context from ActivityGame rather than the stored activity.
                initializeMoPubSdk(ActivityGame.GetAppContext(), s_sdkConfiguration, initSdkListener());
            }
        });
    }

    /**
     * Builds the SDK start-up listener. When initialization finishes it sets up consent handling,
     * passes the COPPA flag to VASAds, and only then sends MPOnInitSuccess, so Unity hears of
     * success after consent has been pushed to the SDK.
     */
    private static SdkInitializationListener initSdkListener()
    {
        return new SdkInitializationListener()
        {
            @Override
            public void onInitializationFinished()
            {
                // Runs before the Unity message so the SDK's consent matches s_isGDPRConsented
                // before any ad calls Unity makes on hearing of success.
                InitialiseGDPR();

                setVasAdsCoppa(s_isCOPPA);

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInitSuccess", "");
            }

            // Caches the PersonalInfoManager, logs consent status, whether GDPR applies and the
            // vendor-list data, subscribes the status-change listener and, as the last step,
            // pushes the stored consent with UpdateMoPubConsent.
            private void InitialiseGDPR()
            {
                DebugLog("InitialiseGDPR");

                // Fetched once and kept; a null from the wrapper is fetched again the next time
                // this runs.
                if(s_personalInfoManager == null)
                {
                    s_personalInfoManager = getPersonalInformationManager();
                }

                // Debug output only; the status string comes from ConsentStatus.getValue through
                // the wrapper below.
                DebugLog("getPersonalInfoConsentStatus: " + getConsentStatusValue(getPersonalInfoConsentStatus(s_personalInfoManager)));

                DebugLog("gdprApplies: " + gdprApplies(s_personalInfoManager));

                CheckConsentStateVendorList();
            
                // Reuse keeps a single listener object, though subscribe is still called each time
                // this runs.
                if(s_consentStatusChangeListener == null)
                {
                    s_consentStatusChangeListener = consentStatusChangeListener();
                }

                subscribeConsentStatusChangeListener(s_personalInfoManager, s_consentStatusChangeListener);

                // Grants or revokes according to s_isGDPRConsented now that the manager is known.
                UpdateMoPubConsent();
            }

            // Wrapper for ConsentStatus.getValue used in the status log line. When the com.mopub
            // package is disabled the call is skipped and DexBridge.generateEmptyObject supplies
            // the return value; the start and stop measures bracket only the SDK call.
            public static String getConsentStatusValue(ConsentStatus consentStatus)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/ConsentStatus;->getValue()Ljava/lang/String;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/ConsentStatus;->getValue()Ljava/lang/String;");
                    String value = consentStatus.getValue();
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/ConsentStatus;->getValue()Ljava/lang/String;");
                    return value;
                }
                return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
            }

            // Wrapper for MoPub.getPersonalInformationManager; returns null when the SDK is
            // disabled, which leaves UpdateMoPubConsent a no-op.
            public static PersonalInfoManager getPersonalInformationManager()
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPub;->getPersonalInformationManager()Lcom/mopub/common/privacy/PersonalInfoManager;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/MoPub;->getPersonalInformationManager()Lcom/mopub/common/privacy/PersonalInfoManager;");
                    Object obj = MoPub.getPersonalInformationManager();
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/MoPub;->getPersonalInformationManager()Lcom/mopub/common/privacy/PersonalInfoManager;");
                    return (PersonalInfoManager)obj;
                }
                return null;
            }

            // Wrapper for PersonalInfoManager.gdprApplies, used only in the debug log; the Boolean
            // object is printed as-is by string concatenation.
            public static Boolean gdprApplies(PersonalInfoManager personalInfoManager)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->gdprApplies()Ljava/lang/Boolean;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->gdprApplies()Ljava/lang/Boolean;");
                    Boolean gdprApplies = personalInfoManager.gdprApplies();
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->gdprApplies()Ljava/lang/Boolean;");
                    return gdprApplies;
                }
                return (Boolean) DexBridge.generateEmptyObject("Ljava/lang/Boolean;");
            }

            // Wrapper for getPersonalInfoConsentStatus, feeding the consent status log line.
            public static ConsentStatus getPersonalInfoConsentStatus(PersonalInfoManager personalInfoManager)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->getPersonalInfoConsentStatus()Lcom/mopub/common/privacy/ConsentStatus;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->getPersonalInfoConsentStatus()Lcom/mopub/common/privacy/ConsentStatus;");
                    ConsentStatus consentStatus = personalInfoManager.getPersonalInfoConsentStatus();
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->getPersonalInfoConsentStatus()Lcom/mopub/common/privacy/ConsentStatus;");
                    return consentStatus;
                }
                return (ConsentStatus) DexBridge.generateEmptyObject("Lcom/mopub/common/privacy/ConsentStatus;");
            }

            // Wrapper for subscribeConsentStatusChangeListener; when the SDK is disabled nothing
            // is subscribed and no status changes are logged.
            public static void subscribeConsentStatusChangeListener(PersonalInfoManager personalInfoManager, ConsentStatusChangeListener consentStatusChangeListener)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->subscribeConsentStatusChangeListener(Lcom/mopub/common/privacy/ConsentStatusChangeListener;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->subscribeConsentStatusChangeListener(Lcom/mopub/common/privacy/ConsentStatusChangeListener;)V");
                    personalInfoManager.subscribeConsentStatusChangeListener(consentStatusChangeListener);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->subscribeConsentStatusChangeListener(Lcom/mopub/common/privacy/ConsentStatusChangeListener;)V");
                }
            }

            // Wrapper for VASAds.setCoppa, gated on the com.verizon.ads package rather than
            // com.mopub, so it runs or is skipped independently of the MoPub check.
            public static  void setVasAdsCoppa(boolean coppa)
            {
                Logger.d("VerizonAds|SafeDK: Call> Lcom/verizon/ads/VASAds;->setCoppa(Z)V");
                if (DexBridge.isSDKEnabled("com.verizon.ads")) {
                    StartTimeStats.getInstance().startMeasure("com.verizon.ads", "Lcom/verizon/ads/VASAds;->setCoppa(Z)V");
                    VASAds.setCoppa(coppa);
                    StartTimeStats.getInstance().stopMeasure("Lcom/verizon/ads/VASAds;->setCoppa(Z)V");
                }
            }
        };
    }

    /**
     * Turns the boolean consent flag into grantConsent or revokeConsent. Called from
     * InitialiseGDPR and SetConsent; it does not touch the npa value, which InitialiseMoPub and
     * SetConsent set separately.
     */
    private static void UpdateMoPubConsent()
    {
        // Null until InitialiseGDPR has fetched a manager, so nothing is pushed before then.
        if(s_personalInfoManager == null)
        {
            return;
        }

        if(s_isGDPRConsented)
        {
            grantPersonalInfoConsent(s_personalInfoManager);
        }
        else
        {
            revokePersonalInfoConsent(s_personalInfoManager);
        }
    }

    /**
     * Writes the current and consented vendor-list version and IAB format to the debug log; apart
     * from caching ConsentData on first use it changes no state. Runs at GDPR setup and on each
     * consent status change.
     */
    private static void CheckConsentStateVendorList()
    {
        DebugLog("CheckConsentStateVendorList");

        // Fetched only once, so later logs read from the same ConsentData object.
        if(s_consentData == null)
        {
            s_consentData = getConsentData(s_personalInfoManager);
        }

        DebugLog("currentVendorListVersion = " + getCurrentVendorListVersion(s_consentData));
        DebugLog("currentVendorListIabFormat = " + getCurrentVendorListIabFormat(s_consentData));

        DebugLog("consentedVendorListVersion = " + getConsentedVendorListVersion(s_consentData));
        DebugLog("consentedVendorListIabFormat = " + getConsentedVendorListIabFormat(s_consentData));
    }

    /**
     * Creates the listener subscribed in InitialiseGDPR. On each change it logs old and new status
     * and whether personal data may be collected, then re-logs the vendor lists; it does not
     * change s_isGDPRConsented or the npa value.
     */
    private static ConsentStatusChangeListener consentStatusChangeListener()
    {
        return new ConsentStatusChangeListener() {

            @Override
            public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {
                DebugLog("onConsentStateChange oldConsentStatus: " + getConsentStatusValue(oldConsentStatus) + " newConsentStatus: " + getConsentStatusValue(newConsentStatus) + " canCollectPersonalInformation: " + canCollectPersonalInformation);

                CheckConsentStateVendorList();
            }

            // Same getValue wrapper as in the SDK listener, repeated here for this listener's log
            // line.
            public static String getConsentStatusValue(ConsentStatus consentStatus)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/ConsentStatus;->getValue()Ljava/lang/String;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/ConsentStatus;->getValue()Ljava/lang/String;");
                    String value = consentStatus.getValue();
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/ConsentStatus;->getValue()Ljava/lang/String;");
                    return value;
                }
                return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
            }
        };
    }

    /**
     * Maps the consent flag to an npa string: not consented gives s_revokeConsentNpaValue ("1"),
     * consented gives s_grantConsentNpaValue ("0").
     */
    private static String GetNpaValue()
    {
        return !s_isGDPRConsented ? s_revokeConsentNpaValue : s_grantConsentNpaValue;
    }

    /**
     * Changes GDPR consent after start-up. It ignores calls before the SDK is initialized and
     * calls that repeat the current value, then pushes grant or revoke to MoPub and writes the
     * matching npa value into the adapter's npa bundle. Example: consent false, then
     * SetConsent(true) leads to grantConsent and npa "0"; a second SetConsent(true) returns at the
     * equality check.
     */
    public static void SetConsent(boolean newConsent)
    {
        // A call before initialization is dropped, not queued; the value given to InitialiseMoPub
        // stays in effect.
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("SetConsent called but MoPub sdk is not initialized yet");
            return;
        }

        // Duplicate values return here, so grant or revoke is sent only on a real change.
        if(newConsent == s_isGDPRConsented)
        {
            return;
        }
        
        s_isGDPRConsented = newConsent;

        UpdateMoPubConsent();

        String npaValue = GetNpaValue();

        // Only the bundle returned here is updated; s_adMobNetworkConfiguration keeps the npa
        // value set at start-up.
        Bundle npaBundle = PTAdProviderMopubNative.getNpaBundle();
		
        npaBundle.putString(s_npa, npaValue);
    }
    
    /**
     * Builds the small and large banner views and the shared container once, on the UI thread, and
     * tells Unity with MPOnBannerAdInitSuccess. If the container and both views already exist,
     * nothing is rebuilt and no message is sent; requesting and attaching banners is left to
     * ShowBannerAd.
     */
    public static void InitBannerAd(final String phoneAdUnitSmallID, final String phoneAdUnitLargeID)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("InitBannerAd called but MoPub sdk is not initialized yet");
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on every call, before the rebuild check, so views that already exist keep
                // the listener they were built with.
                s_bannerListener = new BannerListener();

                // Any one missing piece rebuilds all three, creating a new container and adding it
                // to the activity again.
                if(s_adContainer == null || s_bannerAdSmallView == null || s_bannerAdLargeView == null)
                {
                    String idS = phoneAdUnitSmallID;
                    String idL = phoneAdUnitLargeID;
                    // Both checks in each pair test the same thing; setup stops only when both IDs
                    // are empty, and then no Unity message is sent. Example: ("", "abc") still
                    // builds both views, the small one with an empty unit ID. A null ID throws at
                    // isEmpty.
                    if( (idS.isEmpty() || idS.equals("")) && (idL.isEmpty() || idL.equals("")) )
                    {
                        return;
                    }

                    // small banner
                    {
                        // Built with the application context, then given the shared local extras,
                        // the unit ID, the banner listener and a 50-high size.
                        s_bannerAdSmallView = new MoPubView(s_activity.getApplicationContext());
                        setBannerLocalExtras(s_bannerAdSmallView, s_adMobLocalExtras);
                        setBannerAdUnitId(s_bannerAdSmallView, idS);
                        setBannerAdListener(s_bannerAdSmallView, s_bannerListener);
                        setBannerAdSize(s_bannerAdSmallView, getHeight50AdSize());

                        // Created in the small-banner block but shared by both banners; it is
                        // added full-screen over the activity's content.
                        s_adContainer = new RelativeLayout(s_activity);
                        s_activity.addContentView(s_adContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        s_adContainer.setClickable(false);

                        s_smallAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        s_smallAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                        s_smallAdParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    }

                    // large banner
                    {
                        // Same setup as the small view but with the large unit ID and a 250-high
                        // size; it is placed at the top of the same container.
                        s_bannerAdLargeView = new MoPubView(s_activity.getApplicationContext());
                        setBannerLocalExtras(s_bannerAdLargeView, s_adMobLocalExtras);
                        setBannerAdUnitId(s_bannerAdLargeView, idL);
                        setBannerAdListener(s_bannerAdLargeView, s_bannerListener);
                        setBannerAdSize(s_bannerAdLargeView, getHeight250AdSize());

                        s_largeAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        s_largeAdParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                        s_largeAdParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    }

                    // Sent once per build, only after both views and the container exist.
                    UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdInitSuccess", "");
                }
            }

            // Wrapper for MoPubView.setAdSize; skipped when the SDK is disabled.
            public static void setBannerAdSize(MoPubView mopubView, MoPubView.MoPubAdSize size)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setAdSize(Lcom/mopub/mobileads/MoPubView$MoPubAdSize;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setAdSize(Lcom/mopub/mobileads/MoPubView$MoPubAdSize;)V");
                    mopubView.setAdSize(size);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView;->setAdSize(Lcom/mopub/mobileads/MoPubView$MoPubAdSize;)V");
                }
            }
            // Wrapper for MoPubView.setAdUnitId; skipped when the SDK is disabled.
            public static void setBannerAdUnitId(MoPubView mopubView, String adUnitId)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setAdUnitId(Ljava/lang/String;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setAdUnitId(Ljava/lang/String;)V");
                    mopubView.setAdUnitId(adUnitId);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView;->setAdUnitId(Ljava/lang/String;)V");
                }
            }
            // Wrapper for setBannerAdListener; the BannerListener attached here only logs events.
            public static void setBannerAdListener(MoPubView mopubView, MoPubView.BannerAdListener listener)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setBannerAdListener(Lcom/mopub/mobileads/MoPubView$BannerAdListener;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setBannerAdListener(Lcom/mopub/mobileads/MoPubView$BannerAdListener;)V");
                    mopubView.setBannerAdListener(listener);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView;->setBannerAdListener(Lcom/mopub/mobileads/MoPubView$BannerAdListener;)V");
                }
            }
            // Wrapper for MoPubView.setLocalExtras; the same static map object is handed to every
            // view.
            public static void setBannerLocalExtras(MoPubView mopubView, Map localExtras)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setLocalExtras(Ljava/util/Map;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setLocalExtras(Ljava/util/Map;)V");
                    mopubView.setLocalExtras(localExtras);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView;->setLocalExtras(Ljava/util/Map;)V");
                }
            }
            // Wrapper reading MoPubAdSize.HEIGHT_250 for the large banner; falls back to
            // generateEmptyObject when the SDK is disabled.
            public static MoPubView.MoPubAdSize getHeight250AdSize()
            {
                Logger.d("MoPub|SafeDK: SField> Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_250:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_250:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                    Object mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_250;
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_250:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                    return (MoPubView.MoPubAdSize)mopubAdSize;
                }
                return (MoPubView.MoPubAdSize) DexBridge.generateEmptyObject("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
            }

            // Wrapper reading MoPubAdSize.HEIGHT_50 for the small banner, with the same fallback.
            public static MoPubView.MoPubAdSize getHeight50AdSize()
            {
                Logger.d("MoPub|SafeDK: SField> Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_50:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_50:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                    Object mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_50:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                    return (MoPubView.MoPubAdSize)mopubAdSize;
                }
                return (MoPubView.MoPubAdSize) DexBridge.generateEmptyObject("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
            }
        });
    }

    /**
     * Creates the single interstitial on the UI thread the first time and then reports
     * MPOnInterstitialInitSuccess. Later calls keep the existing object and its unit ID, even if a
     * different ID is passed, but still send the success message.
     */
    public static void InitInterstitials(final String phoneAdUnitID)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("InitInterstitials called but MoPub sdk is not initialized yet");
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // Only OnDestroy sets this back to null, which lets a later call build a new
                // interstitial.
                if(s_mopubInterstitial == null)
                {
                    s_interstitialListener = new InterstitialListener();

                    s_mopubInterstitial = createMoPubInterstitial(s_activity, phoneAdUnitID);

                    // Listener attached before any load, so loaded and failed results and the
                    // shown and dismissed updates to s_showingAd are reported for every request.
                    setInterstitialAdListener(s_mopubInterstitial, s_interstitialListener);
                    
                    setInterstitialLocalExtras(s_mopubInterstitial, s_adMobLocalExtras);
                }

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialInitSuccess", "");
            }

            // Wrapper constructing MoPubInterstitial for the activity and unit ID; returns null
            // when the SDK is disabled.
            public static MoPubInterstitial createMoPubInterstitial(Activity activity, String phoneAdUnitID)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                    Object mopubInterstitial = new MoPubInterstitial(activity, phoneAdUnitID);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                    return (MoPubInterstitial)mopubInterstitial;
                }
                return null;
            }

            // Wrapper for setInterstitialAdListener; skipped when the SDK is disabled.
            public static void setInterstitialAdListener(MoPubInterstitial mopubInterstitial, MoPubInterstitial.InterstitialAdListener listener)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                    mopubInterstitial.setInterstitialAdListener(listener);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                }
            }
            // Wrapper for MoPubInterstitial.setLocalExtras with the shared extras map.
            public static void setInterstitialLocalExtras(MoPubInterstitial mopubInterstitial, Map localExtras)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setLocalExtras(Ljava/util/Map;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setLocalExtras(Ljava/util/Map;)V");
                    mopubInterstitial.setLocalExtras(localExtras);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setLocalExtras(Ljava/util/Map;)V");
                }
            }
        });
    }

    /**
     * Same flow as InitInterstitials for the cross-promotion interstitial: created once with its
     * own CrossPromotionListener, then MPOnCrossPromotionInitSuccess is sent on every call.
     */
    public static void InitCrossPromotion(final String phoneAdUnitID)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("InitCrossPromotion called but MoPub sdk is not initialized yet");
            return;
        }

        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // Separate field from s_mopubInterstitial, so both objects can exist at once, each
                // with its own unit ID.
                if(s_mopubCrossPromotion == null)
                {
                    s_crossPromotionListener = new CrossPromotionListener();

                    s_mopubCrossPromotion = createMoPubInterstitial(s_activity, phoneAdUnitID);

                    setInterstitialAdListener(s_mopubCrossPromotion, s_crossPromotionListener);

                    setInterstitialLocalExtras(s_mopubCrossPromotion, s_adMobLocalExtras);
                }

                UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionInitSuccess", "");
            }

            // Copy of the interstitial constructor wrapper, used for the cross-promotion object.
            public static MoPubInterstitial createMoPubInterstitial(Activity activity, String phoneAdUnitID)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                    Object mopubInterstitial = new MoPubInterstitial(activity, phoneAdUnitID);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                    return (MoPubInterstitial)mopubInterstitial;
                }
                return null;
            }

            // Copy of the listener wrapper, here attaching CrossPromotionListener.
            public static void setInterstitialAdListener(MoPubInterstitial mopubInterstitial, MoPubInterstitial.InterstitialAdListener listener)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                    mopubInterstitial.setInterstitialAdListener(listener);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                }
            }

            // Copy of the local-extras wrapper; the cross-promotion ad gets the same age tags as
            // every other ad.
            public static void setInterstitialLocalExtras(MoPubInterstitial mopubInterstitial, Map localExtras)
            {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setLocalExtras(Ljava/util/Map;)V");
                if (DexBridge.isSDKEnabled("com.mopub")) {
                    StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setLocalExtras(Ljava/util/Map;)V");
                    mopubInterstitial.setLocalExtras(localExtras);
                    StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setLocalExtras(Ljava/util/Map;)V");
                }
            }
        });
    }

    /**
     * This destroys whichever ad objects exist. The interstitial fields are cleared, so a later
     * Init* call after OnDestroy builds them again; the banner fields stay set.
     */
    public static void OnDestroy()
    {
        if(s_bannerAdSmallView != null)
        {
            destroyBannerView(s_bannerAdSmallView);
        }

        if(s_bannerAdLargeView != null)
        {
            destroyBannerView(s_bannerAdLargeView);
        }

        // With the field null, LoadInterstitial, ShowInterstitial and IsInterstitialAvailable
        // treat the interstitial as absent until InitInterstitials runs again.
        if(s_mopubInterstitial != null)
        {
            destroyInterstitial(s_mopubInterstitial);
            s_mopubInterstitial = null;
        }

        // Same for the cross-promotion object and its Load, Show and availability calls.
        if(s_mopubCrossPromotion != null)
        {
            destroyInterstitial(s_mopubCrossPromotion);
            s_mopubCrossPromotion = null;
        }
    }

    /**
     * Checks initialization and the showing flag and then returns; the banner request itself is
     * made in ShowBannerAd, so this call on its own starts no load.
     */
    public static void LoadBannerAd(final boolean large)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("LoadBannerAd called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd == true) {
            return;
        }
    }

    /**
     * Posts a banner request and attaches the view on the UI thread, returning true as soon as the
     * work is posted. It returns false before initialization, while a full-screen ad is showing,
     * or when the chosen view or the container has not been built by InitBannerAd. Example:
     * ShowBannerAd(true) after a successful InitBannerAd returns true and then sends
     * MPOnBannerAdLargeDisplayed.
     */
    public static boolean ShowBannerAd(final boolean large)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("ShowBannerAd called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_showingAd == true)
        {
            return false;
        }

        // Availability here means the view and container exist, not that a banner has loaded.
        if (IsBannerAdAvailable(large))
        {
            s_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (large)
                    {
                        // The banner is requested and added to the container in the same step. The
                        // Displayed message goes to Unity straight after, without waiting for
                        // onBannerLoaded. Calling this again while the view is already attached
                        // only requests a new banner; the view stays in the container once.
                        loadBannerAd(s_bannerAdLargeView, getHeight250AdSize());
                        if(s_bannerAdLargeView != null && s_bannerAdLargeView.getParent() == null)
                            s_adContainer.addView(s_bannerAdLargeView, s_largeAdParams);
                        UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdLargeDisplayed", "");
                    }
                    else
                    {
                        loadBannerAd(s_bannerAdSmallView, getHeight50AdSize());
                        if(s_bannerAdSmallView != null && s_bannerAdSmallView.getParent() == null)
                            s_adContainer.addView(s_bannerAdSmallView, s_smallAdParams);
                        UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdSmallDisplayed", "");
                    }
                }

                // Wrapper for MoPubView.loadAd with an explicit size; nothing is requested when
                // the SDK is disabled.
                public static void loadBannerAd(MoPubView mopubView, MoPubView.MoPubAdSize size)
                {
                    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->loadAd(Lcom/mopub/mobileads/MoPubView$MoPubAdSize;)V");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->loadAd(Lcom/mopub/mobileads/MoPubView$MoPubAdSize;)V");
                        mopubView.loadAd(size);
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView;->loadAd(Lcom/mopub/mobileads/MoPubView$MoPubAdSize;)V");
                    }
                }

                // Repeat of the HEIGHT_250 wrapper, used for the large load call.
                public static MoPubView.MoPubAdSize getHeight250AdSize()
                {
                    Logger.d("MoPub|SafeDK: SField> Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_250:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_250:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                        Object mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_250;
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_250:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                        return (MoPubView.MoPubAdSize)mopubAdSize;
                    }
                    return (MoPubView.MoPubAdSize) DexBridge.generateEmptyObject("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                }

                // Repeat of the HEIGHT_50 wrapper, used for the small load call.
                public static MoPubView.MoPubAdSize getHeight50AdSize()
                {
                    Logger.d("MoPub|SafeDK: SField> Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_50:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_50:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                        Object mopubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;->HEIGHT_50:Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                        return (MoPubView.MoPubAdSize)mopubAdSize;
                    }
                    return (MoPubView.MoPubAdSize) DexBridge.generateEmptyObject("Lcom/mopub/mobileads/MoPubView$MoPubAdSize;");
                }
            });

            // Returned before the runnable runs, so true means the request was posted, not that a
            // banner was shown.
            return true;
        }

        return false;
    }

    /**
     * Reports whether the chosen banner view and the shared container exist. Example: after
     * InitBannerAd with both IDs empty nothing is built, so both sizes return false.
     */
    public static boolean IsBannerAdAvailable(boolean large)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("IsBannerAdAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        if (large)
        {
            return s_bannerAdLargeView != null && s_adContainer != null;
        }
        else
        {
            return s_bannerAdSmallView != null && s_adContainer != null;
        }
    }

    /**
     * Removes the chosen banner from the container on the UI thread and sends
     * MPOnBannerAdLargeClosed or MPOnBannerAdSmallClosed. The view is kept, not destroyed, so
     * ShowBannerAd can attach it again; s_showingAd is not checked here.
     */
    public static void CloseBannerAd(final boolean large)
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("CloseBannerAd called but MoPub sdk is not initialized yet");
            return;
        }

        if(IsBannerAdAvailable(large))
        {
            s_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    if (large)
                    {
                        // The Closed message is sent whether or not the view was in the container
                        // at the time.
                        s_adContainer.removeView(s_bannerAdLargeView);
                        UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdLargeClosed", "");
                    }
                    else
                    {
                        s_adContainer.removeView(s_bannerAdSmallView);
                        UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnBannerAdSmallClosed", "");
                    }
                }
            });
        }
    }

    /**
     * Requests a new interstitial only when one exists and is not already ready, so calling it
     * while an ad is loaded does nothing. The outcome arrives later as MPOnInterstitialLoaded or
     * MPOnInterstitialFailedToLoad from InterstitialListener.
     */
    public static void LoadInterstitial()
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("LoadInterstitial called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd == true) {
            return;
        }

        if(s_mopubInterstitial != null && !IsInterstitialAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() 
                {
                    // Checked again because OnDestroy can clear the field between posting and
                    // running.
                    if(s_mopubInterstitial != null)
                        loadInterstitial(s_mopubInterstitial);
                }

                // Wrapper for MoPubInterstitial.load; skipped when the SDK is disabled.
                public static void loadInterstitial(MoPubInterstitial mopubInterstitial)
                {
                    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                        mopubInterstitial.load();
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                    }
                }
            });
        }
    }

    /**
     * Shows the loaded interstitial on the UI thread and returns true once that is posted. It
     * returns false before initialization, while another full-screen ad is open, or when no
     * interstitial is ready. Display is confirmed by MPOnInterstitialDisplayed from the listener,
     * not by this return value.
     */
    public static boolean ShowInterstitial()
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("ShowInterstitial called but MoPub sdk is not initialized yet");
            return false;
        }

        if (s_showingAd == true) {
            return false;
        }

        if(IsInterstitialAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() 
                {
                    // The boolean from show() is not used; display and dismissal are reported
                    // through the listener.
                    if(s_mopubInterstitial != null)
                        showInterstitial(s_mopubInterstitial);
                }

                // Wrapper for MoPubInterstitial.show; returns false when the SDK is disabled.
                public static boolean showInterstitial(MoPubInterstitial mopubInterstitial)
                {
                    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                        boolean result = mopubInterstitial.show();
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                        return result;
                    }
                    return false;
                }
            });
            return true;
        }

        return false;
    }

    /**
     * True only when the interstitial exists and the SDK reports it ready; false before
     * initialization, after OnDestroy, or while a load is still pending.
     */
    public static boolean IsInterstitialAvailable()
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("IsInterstitialAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        return s_mopubInterstitial != null && isInterstitialReady(s_mopubInterstitial);
    }

    /**
     * Same rules as LoadInterstitial for the cross-promotion object, with results reported as
     * MPOnCrossPromotionLoaded or MPOnCrossPromotionFailedToLoad.
     */
    public static void LoadCrossPromotion()
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("LoadCrossPromotion called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd == true) {
            return;
        }

        if(s_mopubCrossPromotion != null && !IsCrossPromotionAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(s_mopubCrossPromotion != null)
                        loadInterstitial(s_mopubCrossPromotion);
                }

                // Copy of the load wrapper, used for the cross-promotion object.
                public static void loadInterstitial(MoPubInterstitial mopubCrossPromotion)
                {
                    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                        mopubCrossPromotion.load();
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                    }
                }
            });
        }
    }

    /**
     * Same flow as ShowInterstitial for the cross-promotion object, but it returns nothing, so the
     * caller learns the outcome only from MPOnCrossPromotionDisplayed and
     * MPOnCrossPromotionClosed.
     */
    public static void ShowCrossPromotion()
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("ShowCrossPromotion called but MoPub sdk is not initialized yet");
            return;
        }

        if (s_showingAd == true) {
            return;
        }

        if(IsCrossPromotionAvailable())
        {
            s_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(s_mopubCrossPromotion != null)
                        showInterstitial(s_mopubCrossPromotion);
                }

                // Copy of the show wrapper; its result is discarded by run.
                public static boolean showInterstitial(MoPubInterstitial mopubCrossPromotion)
                {
                    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                    if (DexBridge.isSDKEnabled("com.mopub")) {
                        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                        boolean result = mopubCrossPromotion.show();
                        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                        return result;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same readiness test as IsInterstitialAvailable, applied to the cross-promotion object.
     */
    public static boolean IsCrossPromotionAvailable()
    {
        if(!isMoPubSdkInitialized())
        {
            ErrorLog("IsCrossPromotionAvailable called but MoPub sdk is not initialized yet");
            return false;
        }

        return s_mopubCrossPromotion != null && isInterstitialReady(s_mopubCrossPromotion);
    }

    /**
     * Writes to Logcat at debug level only when s_isDevBuild is true; the message is inserted as
     * the %s argument, so any % characters in it print unchanged.
     */
    public static void DebugLog(String message) 
    {
        if(s_isDevBuild)
        {
            Log.d(UNITY, String.format(LOG_PREFIX, message));
        }
    }

    /**
     * Always logs at error level regardless of s_isDevBuild, using the same tag and prefix.
     */
    public static void ErrorLog(String message) 
    {
        Log.e(UNITY, String.format(LOG_PREFIX, message));
    }

    /**
     * Relays the main interstitial's SDK events to Unity and keeps s_showingAd in step with
     * whether it is on screen; clicks are only logged.
     */
    public static class InterstitialListener  extends Activity implements MoPubInterstitial.InterstitialAdListener
    {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial loaded.");
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialLoaded", "");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
        {
            DebugLog(String.format("Interstitial failed. errorCode: %s", getErrorCodeString(errorCode)));
            // The error code's text goes to Unity as the message argument, so the receiving method
            // gets the failure reason.
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialFailedToLoad", getErrorCodeString(errorCode));
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial shown.");
            // Set before the Unity message, so LoadBannerAd, ShowBannerAd and the interstitial
            // Load and Show calls are already blocked when Unity hears of the display.
            s_showingAd = true;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialDisplayed", "");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) 
        {
            DebugLog("Interstitial clicked.");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial)
        {
            DebugLog("Interstitial dismissed.");
            // Clearing the flag re-enables loads and shows for every ad type, not only this
            // interstitial.
            s_showingAd = false;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnInterstitialClosed", "");
        }

        /**
         * Wrapper for MoPubErrorCode.toString; called twice per failure, once for the log and once
         * for the Unity message.
         */
        public static String getErrorCodeString(MoPubErrorCode errorCode)
        {
            Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
            if (DexBridge.isSDKEnabled("com.mopub")) {
                StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
                String value = errorCode.toString();
                StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
                return value;
            }
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
    }

    /**
     * Same role as InterstitialListener for the cross-promotion object, with its own Unity message
     * names; it shares s_showingAd, so an open cross promotion also blocks the main interstitial
     * and banners.
     */
    public static class CrossPromotionListener extends Activity implements MoPubInterstitial.InterstitialAdListener
    {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial loaded.");
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionLoaded", "");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
        {
            DebugLog(String.format("CrossPromotion Interstitial failed. errorCode: %s", getErrorCodeString(errorCode)));
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionFailedToLoad", getErrorCodeString(errorCode));
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial shown.");
            s_showingAd = true;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionDisplayed", "");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial clicked.");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial)
        {
            DebugLog("CrossPromotion Interstitial dismissed.");
            s_showingAd = false;
            UnityPlayer.UnitySendMessage(UNITY_ADS_OBJECT_NAME, "MPOnCrossPromotionClosed", "");
        }

        /**
         * Same error-code wrapper as InterstitialListener's.
         */
        public static String getErrorCodeString(MoPubErrorCode errorCode)
        {
            Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
            if (DexBridge.isSDKEnabled("com.mopub")) {
                StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
                String value = errorCode.toString();
                StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
                return value;
            }
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
    }

    /**
     * Handles banner events by debug logging only; nothing is sent to Unity and s_showingAd is not
     * touched, so Unity's banner messages come only from InitBannerAd, ShowBannerAd and
     * CloseBannerAd.
     */
    public static class BannerListener extends Activity implements MoPubView.BannerAdListener
    {
        @Override
        public void onBannerLoaded(MoPubView banner)
        {
            DebugLog("Banner loaded.");
        }

        @Override
        public void onBannerClicked(MoPubView banner)
        {
            DebugLog("Banner clicked.");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner)
        {
            DebugLog("Banner collapsed.");
        }

        @Override
        public void onBannerExpanded(MoPubView banner)
        {
            DebugLog("Banner expanded.");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
        {
            DebugLog(String.format("Banner failed. errorCode: %s.", getErrorCodeString(errorCode)));
        }

        /**
         * Same error-code wrapper, used in the banner failure log.
         */
        public static String getErrorCodeString(MoPubErrorCode errorCode)
        {
            Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
            if (DexBridge.isSDKEnabled("com.mopub")) {
                StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
                String value = errorCode.toString();
                StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
                return value;
            }
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
    }

    /**
     * Wrapper returning the consented vendor list in IAB format from ConsentData, for the
     * vendor-list debug log.
     */
    public static String getConsentedVendorListIabFormat(ConsentData creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/ConsentData;->getConsentedVendorListIabFormat()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/ConsentData;->getConsentedVendorListIabFormat()Ljava/lang/String;");
            String consentedVendorListIabFormat = creator.getConsentedVendorListIabFormat();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/ConsentData;->getConsentedVendorListIabFormat()Ljava/lang/String;");
            return consentedVendorListIabFormat;
        }
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * Wrapper returning the consented vendor list version for the same log.
     */
    public static String getConsentedVendorListVersion(ConsentData creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/ConsentData;->getConsentedVendorListVersion()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/ConsentData;->getConsentedVendorListVersion()Ljava/lang/String;");
            String consentedVendorListVersion = creator.getConsentedVendorListVersion();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/ConsentData;->getConsentedVendorListVersion()Ljava/lang/String;");
            return consentedVendorListVersion;
        }
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * Wrapper returning the current vendor list in IAB format.
     */
    public static String getCurrentVendorListIabFormat(ConsentData creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/ConsentData;->getCurrentVendorListIabFormat()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/ConsentData;->getCurrentVendorListIabFormat()Ljava/lang/String;");
            String currentVendorListIabFormat = creator.getCurrentVendorListIabFormat();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/ConsentData;->getCurrentVendorListIabFormat()Ljava/lang/String;");
            return currentVendorListIabFormat;
        }
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * Wrapper returning the current vendor list version.
     */
    public static String getCurrentVendorListVersion(ConsentData creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/ConsentData;->getCurrentVendorListVersion()Ljava/lang/String;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/ConsentData;->getCurrentVendorListVersion()Ljava/lang/String;");
            String currentVendorListVersion = creator.getCurrentVendorListVersion();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/ConsentData;->getCurrentVendorListVersion()Ljava/lang/String;");
            return currentVendorListVersion;
        }
        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }

    /**
     * Wrapper for GooglePlayServicesAdapterConfiguration.getNpaBundle; SetConsent writes the npa
     * key into the bundle it returns.
     */
    public static Bundle getNpaBundle() {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/GooglePlayServicesAdapterConfiguration;->getNpaBundle()Landroid/os/Bundle;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/GooglePlayServicesAdapterConfiguration;->getNpaBundle()Landroid/os/Bundle;");
            Bundle npaBundle = GooglePlayServicesAdapterConfiguration.getNpaBundle();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/GooglePlayServicesAdapterConfiguration;->getNpaBundle()Landroid/os/Bundle;");
            return npaBundle;
        }
        return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
    }

    /**
     * Wrapper for MoPubInterstitial.destroy, used by OnDestroy for both interstitials.
     */
    public static void destroyInterstitial(MoPubInterstitial creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
            creator.destroy();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
        }
    }

    /**
     * Wrapper for MoPubInterstitial.isReady; returns false when the SDK is disabled, so no
     * interstitial counts as available then.
     */
    public static boolean isInterstitialReady(MoPubInterstitial creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
            boolean isReady = creator.isReady();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
            return isReady;
        }
        return false;
    }

    /**
     * Wrapper for MoPubView.destroy, used by OnDestroy for both banner views.
     */
    public static void destroyBannerView(MoPubView creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->destroy()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->destroy()V");
            creator.destroy();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubView;->destroy()V");
        }
    }

    /**
     * Wrapper for MoPub.isSdkInitialized and the gate at the top of most public methods; when the
     * SDK is disabled it returns false, so those methods log an error and stop, while
     * InitialiseMoPub carries on with its setup.
     */
    public static boolean isMoPubSdkInitialized() {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPub;->isSdkInitialized()Z");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/MoPub;->isSdkInitialized()Z");
            boolean isSdkInitialized = MoPub.isSdkInitialized();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/MoPub;->isSdkInitialized()Z");
            return isSdkInitialized;
        }
        return false;
    }

    /**
     * Wrapper for PersonalInfoManager.getConsentData; returns null when the SDK is disabled.
     */
    public static ConsentData getConsentData(PersonalInfoManager creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->getConsentData()Lcom/mopub/common/privacy/ConsentData;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->getConsentData()Lcom/mopub/common/privacy/ConsentData;");
            ConsentData consentData = creator.getConsentData();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->getConsentData()Lcom/mopub/common/privacy/ConsentData;");
            return consentData;
        }
        return null;
    }

    /**
     * Wrapper for grantConsent, called from UpdateMoPubConsent when consent is true.
     */
    public static void grantPersonalInfoConsent(PersonalInfoManager creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->grantConsent()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->grantConsent()V");
            creator.grantConsent();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->grantConsent()V");
        }
    }

    /**
     * Wrapper for revokeConsent, called from UpdateMoPubConsent when consent is false.
     */
    public static void revokePersonalInfoConsent(PersonalInfoManager creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->revokeConsent()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->revokeConsent()V");
            creator.revokeConsent();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->revokeConsent()V");
        }
    }

    /**
     * Wrapper for Builder.build, the last step of the configuration chain in InitialiseMoPub;
     * returns null when the SDK is disabled.
     */
    public static SdkConfiguration buildSdkConfiguration(SdkConfiguration.Builder creator) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/SdkConfiguration$Builder;->build()Lcom/mopub/common/SdkConfiguration;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/SdkConfiguration$Builder;->build()Lcom/mopub/common/SdkConfiguration;");
            SdkConfiguration sdkConfiguration = creator.build();
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/SdkConfiguration$Builder;->build()Lcom/mopub/common/SdkConfiguration;");
            return sdkConfiguration;
        }
        return null;
    }

    /**
     * Wrapper creating a SdkConfiguration.Builder for the given ad unit ID, the first step of that
     * chain; returns null when disabled.
     */
    public static SdkConfiguration.Builder createSdkConfigurationBuilder(String adUnitId) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/SdkConfiguration$Builder;-><init>(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/SdkConfiguration$Builder;-><init>(Ljava/lang/String;)V");
            SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/SdkConfiguration$Builder;-><init>(Ljava/lang/String;)V");
            return builder;
        }
        return null;
    }

    /**
     * Wrapper for withLogLevel; returns the builder the SDK hands back, or null when disabled.
     */
    public static SdkConfiguration.Builder withLogLevel(SdkConfiguration.Builder creator, MoPubLog.LogLevel debug) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/SdkConfiguration$Builder;->withLogLevel(Lcom/mopub/common/logging/MoPubLog$LogLevel;)Lcom/mopub/common/SdkConfiguration$Builder;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/SdkConfiguration$Builder;->withLogLevel(Lcom/mopub/common/logging/MoPubLog$LogLevel;)Lcom/mopub/common/SdkConfiguration$Builder;");
            SdkConfiguration.Builder withLogLevel = creator.withLogLevel(debug);
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/SdkConfiguration$Builder;->withLogLevel(Lcom/mopub/common/logging/MoPubLog$LogLevel;)Lcom/mopub/common/SdkConfiguration$Builder;");
            return withLogLevel;
        }
        return null;
    }

    /**
     * Wrapper for withMediatedNetworkConfiguration; the raw Map carries the npa entry for the
     * adapter named by the first argument.
     */
    public static SdkConfiguration.Builder withMediatedNetworkConfiguration(SdkConfiguration.Builder creator, String name, Map configuration) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/SdkConfiguration$Builder;->withMediatedNetworkConfiguration(Ljava/lang/String;Ljava/util/Map;)Lcom/mopub/common/SdkConfiguration$Builder;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/SdkConfiguration$Builder;->withMediatedNetworkConfiguration(Ljava/lang/String;Ljava/util/Map;)Lcom/mopub/common/SdkConfiguration$Builder;");
            SdkConfiguration.Builder withMediatedNetworkConfiguration = creator.withMediatedNetworkConfiguration(name, configuration);
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/SdkConfiguration$Builder;->withMediatedNetworkConfiguration(Ljava/lang/String;Ljava/util/Map;)Lcom/mopub/common/SdkConfiguration$Builder;");
            return withMediatedNetworkConfiguration;
        }
        return null;
    }

    /**
     * Wrapper for MoPub.initializeSdk; when the SDK is disabled nothing starts and the listener is
     * never called, so MPOnInitSuccess is not sent.
     */
    public static void initializeMoPubSdk(Context context, SdkConfiguration sdkConfiguration, SdkInitializationListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPub;->initializeSdk(Landroid/content/Context;Lcom/mopub/common/SdkConfiguration;Lcom/mopub/common/SdkInitializationListener;)V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/MoPub;->initializeSdk(Landroid/content/Context;Lcom/mopub/common/SdkConfiguration;Lcom/mopub/common/SdkInitializationListener;)V");
            MoPub.initializeSdk(context, sdkConfiguration, listener);
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/MoPub;->initializeSdk(Landroid/content/Context;Lcom/mopub/common/SdkConfiguration;Lcom/mopub/common/SdkInitializationListener;)V");
        }
    }

    /**
     * Wrapper reading LogLevel.DEBUG, chosen for dev builds.
     */
    public static  MoPubLog.LogLevel getDebugLogLevel()
    {
        Logger.d("MoPub|SafeDK: SField> Lcom/mopub/common/logging/MoPubLog$LogLevel;->DEBUG:Lcom/mopub/common/logging/MoPubLog$LogLevel;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/logging/MoPubLog$LogLevel;->DEBUG:Lcom/mopub/common/logging/MoPubLog$LogLevel;");
            Object debug = MoPubLog.LogLevel.DEBUG;
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/logging/MoPubLog$LogLevel;->DEBUG:Lcom/mopub/common/logging/MoPubLog$LogLevel;");
            return (MoPubLog.LogLevel)debug;
        }
        return (MoPubLog.LogLevel) DexBridge.generateEmptyObject("Lcom/mopub/common/logging/MoPubLog$LogLevel;");
    }

    /**
     * Wrapper reading LogLevel.NONE, chosen when isDevBuild is false.
     */
    public static  MoPubLog.LogLevel getNoneLogLevel()
    {
        Logger.d("MoPub|SafeDK: SField> Lcom/mopub/common/logging/MoPubLog$LogLevel;->NONE:Lcom/mopub/common/logging/MoPubLog$LogLevel;");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/logging/MoPubLog$LogLevel;->NONE:Lcom/mopub/common/logging/MoPubLog$LogLevel;");
            Object none = MoPubLog.LogLevel.NONE;
            StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/logging/MoPubLog$LogLevel;->NONE:Lcom/mopub/common/logging/MoPubLog$LogLevel;");
            return (MoPubLog.LogLevel)none;
        }
        return (MoPubLog.LogLevel) DexBridge.generateEmptyObject("Lcom/mopub/common/logging/MoPubLog$LogLevel;");
    }
}
