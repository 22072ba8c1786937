/*
 * Starts IronSource mediation from Unity and relays its outcome back to a Unity object. Initialise
 * builds the ad-unit list, with rewarded video included only when asked for. When ad SDK logging
 * is on, it also validates the integration and enables adapter debug. It then calls init on
 * Unity's current activity and sends OnInitialisationFinished to the object named by
 * s_listenerName, so SetListenerName must run first. Each IronSource call goes through a wrapper
 * that logs it and checks DexBridge.isSDKEnabled for "com.supersonicads", then either skips the
 * call or times it with StartTimeStats.
 */
package hardlight.hladvertisement.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import hardlight.hladvertisement.HLAdvertisement;

public final class IronSourceAdMediator
{
    /**
     * Public so that IronSourceRewardedVideoProvider can build its combined log prefix from it.
     */
    public static final String LogPrefix = "[IronSource]";

    /**
     * Unity object name that receives OnInitialisationFinished; it stays null until
     * SetListenerName is called.
     */
    private static String s_listenerName;

    public static void Initialise(String appKey, boolean rewardAds)
    {
        // When rewardAds is false the list stays empty, and init receives a zero-length array.
        ArrayList<IronSource.AD_UNIT> adUnits = new ArrayList<>();

        if (rewardAds)
        {
            // When the SDK is disabled, the wrapper returns DexBridge.generateEmptyObject's result
            // instead of the enum constant, and that value is still added to the list.
            adUnits.add(safedk_getSField_IronSource$AD_UNIT_REWARDED_VIDEO_c22638ce7cce3dc3da1fea258f90f715());
        }

        Activity activity = UnityPlayer.currentActivity;
        boolean adLogging = HLAdvertisement.IsAdSdkLoggingEnabled();

        // Integration validation and adapter debug run only with logging enabled, and always
        // before init.
        if (adLogging)
        {
            safedk_IntegrationHelper_validateIntegration_a4c5ecc6a075017c4b3f6a83f411d8ab(activity);
            safedk_IronSource_setAdaptersDebug_64f53d78638679aff3cf5695fc05b047(true);
        }

        // Passing a zero-length array to toArray lets the list allocate an array of exactly its
        // own size.
        safedk_IronSource_init_7e2c04c9c1ebe22ead976436459b4a3e(activity, appKey, adUnits.toArray(new IronSource.AD_UNIT[0]));
        // Sent unconditionally once the init wrapper returns, including when it returned early
        // because the SDK is disabled. The message marks that the call finished, not that the SDK
        // started.
        UnityPlayer.UnitySendMessage(s_listenerName, "OnInitialisationFinished", "");
    }

    public static void SetConsent(boolean accepted)
    {
        safedk_IronSource_setConsent_3c0565b1e1b42180ccb4471c1bbf1ba5(accepted);
    }

    public static void SetListenerName(String name)
    {
        s_listenerName = name;
    }

    // SafeDK wrappers: each call is skipped when the SDK is disabled and timed otherwise.
    public static void safedk_IntegrationHelper_validateIntegration_a4c5ecc6a075017c4b3f6a83f411d8ab(Activity activity)
    {
        // The debug line is written before the enablement check, so it appears even when the call
        // is then skipped.
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/integration/IntegrationHelper;->validateIntegration(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        // stopMeasure runs only if the wrapped call returns normally; an exception from it
        // propagates past the measurement.
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/integration/IntegrationHelper;->validateIntegration(Landroid/app/Activity;)V");
        IntegrationHelper.validateIntegration(activity);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/integration/IntegrationHelper;->validateIntegration(Landroid/app/Activity;)V");
    }

    public static void safedk_IronSource_init_7e2c04c9c1ebe22ead976436459b4a3e(Activity activity, String appKey,
            IronSource.AD_UNIT[] adUnits)
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->init(Landroid/app/Activity;Ljava/lang/String;[Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->init(Landroid/app/Activity;Ljava/lang/String;[Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;)V");
        IronSource.init(activity, appKey, adUnits);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->init(Landroid/app/Activity;Ljava/lang/String;[Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;)V");
    }

    public static void safedk_IronSource_setAdaptersDebug_64f53d78638679aff3cf5695fc05b047(boolean enabled)
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setAdaptersDebug(Z)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->setAdaptersDebug(Z)V");
        IronSource.setAdaptersDebug(enabled);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setAdaptersDebug(Z)V");
    }

    public static void safedk_IronSource_setConsent_3c0565b1e1b42180ccb4471c1bbf1ba5(boolean accepted)
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setConsent(Z)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->setConsent(Z)V");
        IronSource.setConsent(accepted);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setConsent(Z)V");
    }

    public static IronSource.AD_UNIT safedk_getSField_IronSource$AD_UNIT_REWARDED_VIDEO_c22638ce7cce3dc3da1fea258f90f715()
    {
        Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;->REWARDED_VIDEO:Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            // The disabled path returns whatever generateEmptyObject builds for the descriptor,
            // cast to the enum type.
            return (IronSource.AD_UNIT) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;->REWARDED_VIDEO:Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        IronSource.AD_UNIT unit = IronSource.AD_UNIT.REWARDED_VIDEO;
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;->REWARDED_VIDEO:Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        return unit;
    }
}
