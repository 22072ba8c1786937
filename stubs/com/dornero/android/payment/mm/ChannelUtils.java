// Stand-in helper of the store's MM SMS plug-in (billing, not in this tree): the game's sales
// channel, from the manifest meta-data "channel" (empty when absent).
package com.dornero.android.payment.mm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

class ChannelUtils
{
    static String getChannelId(Context context)
    {
        try
        {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return (meta == null) ? "" : meta.getString("channel", "");
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
