// Stand-in for SafeDK (an SDK-monitoring layer compiled into other SDKs' bytecode; not served): its switch per monitored SDK (every SDK is on here) and the empty answer of a call that is off.
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

public class DexBridge {
    public static boolean isSDKEnabled(String sdk) { return true; }

    /** "sdk|signature": measures the call when its SDK is on. */
    public static boolean startMeasureIfSDKEnabled(String sdkAndSignature) {
        int bar = sdkAndSignature.indexOf('|');
        String sdk = bar < 0 ? sdkAndSignature : sdkAndSignature.substring(0, bar);
        if (!isSDKEnabled(sdk)) return false;
        StartTimeStats.getInstance().startMeasure(sdk, sdkAndSignature.substring(bar + 1));
        return true;
    }

    /** An empty value of the type named by a descriptor such as "Ljava/lang/String;". */
    public static Object generateEmptyObject(String descriptor) {
        try {
            Class<?> type = Class.forName(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
            if (type == String.class) return "";
            if (type == Boolean.class) return Boolean.FALSE;
            if (type.isEnum()) return type.getEnumConstants()[0];
            return type.getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
