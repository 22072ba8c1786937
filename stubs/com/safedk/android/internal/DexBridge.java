// Stand-in for SafeDK's DexBridge (SDK instrumentation): every SDK counts as enabled.
package com.safedk.android.internal;

public class DexBridge
{
    public static boolean isSDKEnabled(String sdkPackage)
    {
        return true;
    }

    public static Object generateEmptyObject(String typeDescriptor)
    {
        return null;
    }
}
