// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): how its screens are started.
package com.nativex.monetization.manager;

import android.app.Activity;
import android.content.Intent;

import com.nativex.monetization.activities.HistoryActivity;
import com.nativex.monetization.activities.OfferwallActivity;

public class ActivityManager {
    public static void startOfferWallActivity(Activity activity) { activity.startActivity(new Intent(activity, OfferwallActivity.class)); }

    public static void startHistoryActivity(Activity activity) { activity.startActivity(new Intent(activity, HistoryActivity.class)); }
}
