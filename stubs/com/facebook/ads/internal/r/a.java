// Stand-in for Meta Audience Network (an ad service, not served): its debug switch (an obfuscated internal): b() is on for a debuggable app.
package com.facebook.ads.internal.r;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class a {
    public static boolean b(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
