// Stand-in for China Mobile's analytics agent (a service, not in this tree): keeps nothing.
package com.chinaMobile;

import android.content.Context;

public class MobileAgent
{
    public static void init(Context context, String appId, String channelId) {}
}
