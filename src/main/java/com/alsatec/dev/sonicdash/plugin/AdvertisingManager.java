package com.alsatec.dev.sonicdash.plugin;

import com.chartboost.sdk.Chartboost;
import com.alsatec.dev.sonicdash.plugin.ads.SoftlightAdverts;
import com.alsatec.dev.sonicdash.plugin.push.PnoteUtil;

/**
 * Static facade over the ad SDKs, driven from the activity lifecycle through
 * DashActivity.s_activity, which must be set before any method here runs.
 */
public final class  AdvertisingManager {
    static boolean bStarted = false;

    public static boolean IsRunning()
    {
        return bStarted;
    }

    public static void startAdvertising() {
        // The flag makes repeated starts no-ops, so Chartboost is initialised once per start/stop
        // cycle.
        if (!bStarted) {
            // Initialize Chartboost for this Activity.
            Chartboost.startWithAppId(DashActivity.s_activity, "YOUR_CHARTBOOST_APP_ID",
                    "YOUR_CHARTBOOST_APP_SIGNATURE");
            Chartboost.onCreate(DashActivity.s_activity);
            
            // Soft Light Adverts
            Runnable runnable = new Runnable() {
				@Override
				public void run() {
					SoftlightAdverts.init();
				}
            };
            // SoftlightAdverts.init runs later on the UI thread, so bStarted is already true
            // before that init has happened.
            DashActivity.s_activity.runOnUiThread(runnable);
            
            bStarted = true;
        }
    }

    public static void stopAdvertising() {
        if (bStarted) {
            // Stopping Chartboost Advertising
            Chartboost.onDestroy(DashActivity.s_activity);
            
            SoftlightAdverts.onDestroy();
            
            bStarted = false;
        }
    }

    public static void onStart() {
        Chartboost.onStart(DashActivity.s_activity);
    }

    public static void onStop() {
        Chartboost.onStop(DashActivity.s_activity);
    }

    public static void onPause() {
        PnoteUtil.pause(DashActivity.s_activity);
        Chartboost.onPause(DashActivity.s_activity);
    }

    public static void onResume() {
        PnoteUtil.resume(DashActivity.s_activity);
        Chartboost.onResume(DashActivity.s_activity);
        SoftlightAdverts.onResume();
    }

    /**
     * Returns true only when Chartboost consumed the back press; the caller should then skip its
     * own back handling.
     */
    public static boolean onBackPressed() {
        // If an ad is on screen,
        // close it and informs the Chartboost SDK that the event has been handled.
        if (Chartboost.onBackPressed()) {
            return true;
        } else {
        	// Otherwise we continue with normal handling of the back button.
            return false;
        }
    }
}
