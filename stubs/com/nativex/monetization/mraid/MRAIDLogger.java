// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its rich media logger.
package com.nativex.monetization.mraid;

import com.nativex.common.Log;

public class MRAIDLogger {
    public static void d(String message) { Log.d("MRAID: " + message); }
}
