/*
 * Writes a "sdk initialized" log line when the initialization-complete callback fires.
 * onInitializationComplete builds an ADAPTER_API-tagged message from the adapter's provider name
 * and passes it through three static wrappers. Each wrapper writes a SafeDK debug line and checks
 * DexBridge.isSDKEnabled for "com.supersonicads". Only when that check passes does a wrapper make
 * the real ironSource call, between StartTimeStats start and stop measurements.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * The InitializationStatus this listener receives is never read, so the same log line is written
 * whatever status arrives.
 */
class AdMobAdapter$1 implements OnInitializationCompleteListener {
    /**
     * Read only for getProviderName, so the message comes out as "<provider name> sdk
     * initialized".
     */
    final /* synthetic */ AdMobAdapter adapter;

    AdMobAdapter$1(AdMobAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Java evaluates arguments left to right, so the logger and tag wrappers run, each writing its
     * own SafeDK debug line, before the log wrapper does. When the SDK is disabled, the first two
     * return DexBridge empty objects and the log wrapper then skips the call, so nothing reaches
     * ironSource.
     */
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(), safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41(), this.adapter.getProviderName() + " sdk initialized", 0);
    }

    /**
     * When the SDK is disabled, this returns DexBridge.generateEmptyObject for the logger type
     * instead of null, so the caller gets an object either way.
     */
    public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92() {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSourceLoggerManager) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        }
        StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        IronSourceLoggerManager logger = IronSourceLoggerManager.getLogger();
        StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        return logger;
    }

    /**
     * When the SDK is disabled, this returns without calling log, so the message and level are
     * dropped silently. The same signature string is the StartTimeStats key for both startMeasure
     * and stopMeasure.
     */
    public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager ironSourceLoggerManager, IronSourceLogger.IronSourceTag ironSourceTag, String message, int level) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
            ironSourceLoggerManager.log(ironSourceTag, message, level);
            StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        }
    }

    /**
     * The disabled branch casts a DexBridge empty object to IronSourceTag rather than returning
     * the ADAPTER_API constant.
     */
    public static IronSourceLogger.IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41() {
        Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSourceLogger.IronSourceTag) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        }
        StartTimeStats.getInstance().startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.ADAPTER_API;
        StartTimeStats.getInstance().stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        return tag;
    }
}
