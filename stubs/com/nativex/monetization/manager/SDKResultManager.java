// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the results that the SDK hands the app (screens open, actions done), kept in order.
package com.nativex.monetization.manager;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;

import java.util.ArrayList;
import java.util.List;

public class SDKResultManager {
    public static final List<String> s_results = new ArrayList<>();

    private static void result(String text) {
        s_results.add(text);
        Log.d("SDK result: " + text);
    }

    public static void setNativeOfferwallOpen(boolean open) { result("native offerwall open " + open); }
    public static void setHistoryOpen(boolean open) { result("history open " + open); }
    public static void setOfferDescriptionOpen(boolean open) { result("offer description open " + open); }
    public static void setWebOfferwallOpen(boolean open) { result("web offerwall open " + open); }
    public static void cancelCallback(int type) {}
    public static void actionCompleteStandardDelay(int type, boolean delay) { actionComplete(type); }
    public static void actionComplete(int type) { result(SDKResult.ACTION_COMPLETE + " " + SDKResult.getActionName(type)); }
    public static void userLeavesApp(int type) { result(SDKResult.LEAVING_APPLICATION + " " + SDKResult.getActionName(type)); }
}
