/*
 * Hooks IronSource into the host activity's lifecycle through IAdProviderActivity. Only onResume
 * and onPause do work: they pass UnityPlayer.currentActivity to IronSource.onResume and onPause.
 * Each of those calls goes through a wrapper that skips the call when the SDK is disabled. The
 * other callbacks are empty, and onActivityResult returns false.
 */
package hardlight.hladvertisement.ironsource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.IAdProviderActivity;

public final class IronSourceAdMediatorActivity implements IAdProviderActivity
{
    @Override
    public void onStart()
    {
    }

    @Override
    public void onResume()
    {
        // The interface method receives no activity, so Unity's current activity is the one
        // reported to the SDK.
        safedk_IronSource_onResume_01bd588c767d5cc1aa81ef5ef80f6dca(UnityPlayer.currentActivity);
    }

    @Override
    public void onPause()
    {
        // Mirrors onResume, using the same currentActivity lookup at the time of the call.
        safedk_IronSource_onPause_b04d24f6017652afad95fa061955cd67(UnityPlayer.currentActivity);
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Returns false for every request and result code, since this provider does nothing with
        // activity results.
        return false;
    }

    // SafeDK wrappers: each call is skipped when the SDK is disabled and timed otherwise.
    public static void safedk_IronSource_onPause_b04d24f6017652afad95fa061955cd67(Activity activity)
    {
        // The log line precedes the enablement check, so it is written even when the pause call is
        // skipped.
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->onPause(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->onPause(Landroid/app/Activity;)V");
        IronSource.onPause(activity);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->onPause(Landroid/app/Activity;)V");
    }

    public static void safedk_IronSource_onResume_01bd588c767d5cc1aa81ef5ef80f6dca(Activity activity)
    {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->onResume(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        // Only the SDK call lies between startMeasure and stopMeasure, so the lookup and logging
        // are not timed.
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->onResume(Landroid/app/Activity;)V");
        IronSource.onResume(activity);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->onResume(Landroid/app/Activity;)V");
    }
}
