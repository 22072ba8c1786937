// Stand-in for the store's payment frame (billing, not in this tree): once the payment app that a
// method needs is installed, the screen's install prompt closes.
package com.dornero.android.payment.frame.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageInstallReceiver extends BroadcastReceiver
{
    private final SkynetPayActivity activity;
    private final String packageName;

    PackageInstallReceiver(SkynetPayActivity activity, String packageName)
    {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getData() != null && packageName.equals(intent.getData().getSchemeSpecificPart()) && activity.installPluginDialog != null)
        {
            activity.installPluginDialog.dismiss();
            activity.installPluginDialog = null;
        }
    }
}
