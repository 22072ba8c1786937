/*
 * Exposes IronSource rewarded videos to Unity. SetRewardedVideoListener registers a listener that
 * logs every callback. Three of those callbacks (opened, closed and rewarded) are also forwarded
 * through UnitySendMessage to the object named in s_listenerName. Clear unregisters by passing
 * null, and IsAvailable and Show query and display ads. Every IronSource call goes through a
 * wrapper that checks DexBridge.isSDKEnabled and, when enabled, times the call. The log prefix is
 * built on first use and cached in static state.
 */
package hardlight.hladvertisement.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.CoreUtilities;

public final class IronSourceRewardedVideoProvider
{
    /**
     * Read each time a callback fires, so changing it after registration redirects later messages.
     */
    private static String s_listenerName;
    /**
     * Cache for GetLogPrefix; it is null until the first callback logs something.
     */
    private static String s_logPrefix;

    public static void SetListenerName(String name)
    {
        s_listenerName = name;
    }

    public static void SetRewardedVideoListener()
    {
        // Creates a new listener instance on each call; the instance holds no state of its own.
        safedk_IronSource_setRewardedVideoListener_1e74c40a8186239c7a9999bc28f1c417(new RewardedVideoListener());
    }

    public static void Clear()
    {
        // Passes null to the SDK; when the SDK is disabled this does nothing.
        safedk_IronSource_setRewardedVideoListener_1e74c40a8186239c7a9999bc28f1c417(null);
    }

    public static boolean IsAvailable()
    {
        // Returns false whenever the SDK is disabled, so Unity sees no ad as available.
        return safedk_IronSource_isRewardedVideoAvailable_47c3f31629bfac433b05eaa888343fc2();
    }

    public static void Show(String impressionId)
    {
        // A null or empty id selects the no-argument overload; otherwise the id is passed as the
        // placement name. For example, Show("") calls showRewardedVideo(), and Show("Main") calls
        // showRewardedVideo("Main").
        if (CoreUtilities.IsNullOrEmpty(impressionId))
        {
            safedk_IronSource_showRewardedVideo_a4fbae8735913b0d3bececc3ee76d3de();
        }
        else
        {
            safedk_IronSource_showRewardedVideo_a4c01f37823dc4c73fdd8242ce61ef81(impressionId);
        }
    }

    private static String GetLogPrefix()
    {
        // Built lazily and unsynchronised, so two first calls may both build it. Both produce
        // "[IronSource] [RewardedVideo]".
        if (CoreUtilities.IsNullOrEmpty(s_logPrefix))
        {
            s_logPrefix = String.format(
                "%s %s",
                IronSourceAdMediator.LogPrefix,
                "[RewardedVideo]");
        }

        return s_logPrefix;
    }

    // SafeDK wrappers: each call is skipped when the SDK is disabled and timed otherwise.
    public static boolean safedk_IronSource_isRewardedVideoAvailable_47c3f31629bfac433b05eaa888343fc2()
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->isRewardedVideoAvailable()Z");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            // A disabled SDK reports no ad, without touching the SDK or the timer.
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->isRewardedVideoAvailable()Z");
        boolean available = IronSource.isRewardedVideoAvailable();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->isRewardedVideoAvailable()Z");
        return available;
    }

    public static void safedk_IronSource_setRewardedVideoListener_1e74c40a8186239c7a9999bc28f1c417(com.ironsource.mediationsdk.sdk.RewardedVideoListener listener)
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setRewardedVideoListener(Lcom/ironsource/mediationsdk/sdk/RewardedVideoListener;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->setRewardedVideoListener(Lcom/ironsource/mediationsdk/sdk/RewardedVideoListener;)V");
        IronSource.setRewardedVideoListener(listener);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setRewardedVideoListener(Lcom/ironsource/mediationsdk/sdk/RewardedVideoListener;)V");
    }

    public static void safedk_IronSource_showRewardedVideo_a4c01f37823dc4c73fdd8242ce61ef81(String placementName)
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->showRewardedVideo(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->showRewardedVideo(Ljava/lang/String;)V");
        IronSource.showRewardedVideo(placementName);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->showRewardedVideo(Ljava/lang/String;)V");
    }

    public static void safedk_IronSource_showRewardedVideo_a4fbae8735913b0d3bececc3ee76d3de()
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->showRewardedVideo()V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->showRewardedVideo()V");
        IronSource.showRewardedVideo();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->showRewardedVideo()V");
    }

    /**
     * Of all the callbacks, only opened, closed and rewarded message Unity; the others only log.
     */
    private static final class RewardedVideoListener implements com.ironsource.mediationsdk.sdk.RewardedVideoListener
    {
        @Override
        public void onRewardedVideoAdOpened()
        {
            AdvertisementUtility.Log(GetLogPrefix(), "Rewarded video opened.");
            // OnShown and OnHidden carry an empty payload; Unity receives only the event name.
            UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", "");
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            AdvertisementUtility.Log(GetLogPrefix(), "Rewarded video closed.");
            UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", "");
        }


        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b)
        {
            // %s formats the boolean as "true" or "false", for example "Rewarded video
            // availability changed to true."
            String message = String.format("Rewarded video availability changed to %s.", b);
            AdvertisementUtility.Log(GetLogPrefix(), message);
        }

        @Override
        public void onRewardedVideoAdStarted()
        {
            AdvertisementUtility.Log(GetLogPrefix(), "Rewarded video started.");
        }

        @Override
        public void onRewardedVideoAdEnded()
        {
            AdvertisementUtility.Log(GetLogPrefix(), "Rewarded video ended.");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement)
        {
            String message = String.format("Rewarded video rewarded with placement %s.",
                    safedk_Placement_toString_b815f4b2e5704201a9a4ed64a9894ea7(placement));
            AdvertisementUtility.Log(GetLogPrefix(), message);
            // The payload is always the string "true"; placement details go only to the log.
            UnityPlayer.UnitySendMessage(s_listenerName, "OnReceivedReward", "true");
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
        {
            // A show failure is only logged, and Unity receives no message from this callback.
            String message = String.format("Rewarded video show failed with error %s.",
                    safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(ironSourceError));
            AdvertisementUtility.Log(GetLogPrefix(), message);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement)
        {
            String message = String.format("Rewarded video clicked with placement %s.",
                    safedk_Placement_toString_b815f4b2e5704201a9a4ed64a9894ea7(placement));
            AdvertisementUtility.Log(GetLogPrefix(), message);
        }

        public static String safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(IronSourceError error)
        {
            Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
            if (!DexBridge.isSDKEnabled("com.supersonicads"))
            {
                // When disabled, the generated empty object is cast to String and formatted into
                // the log message.
                return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
            }
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.supersonicads",
                    "Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
            // Calling toString on a null error throws NullPointerException, but only on the
            // enabled path.
            String text = error.toString();
            stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
            return text;
        }

        public static String safedk_Placement_toString_b815f4b2e5704201a9a4ed64a9894ea7(Placement placement)
        {
            Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/model/Placement;->toString()Ljava/lang/String;");
            if (!DexBridge.isSDKEnabled("com.supersonicads"))
            {
                return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
            }
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.supersonicads",
                    "Lcom/ironsource/mediationsdk/model/Placement;->toString()Ljava/lang/String;");
            // Same pattern as the error wrapper, applied to the placement passed into the rewarded
            // and clicked callbacks.
            String text = placement.toString();
            stats.stopMeasure("Lcom/ironsource/mediationsdk/model/Placement;->toString()Ljava/lang/String;");
            return text;
        }
    }
}
