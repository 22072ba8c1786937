// Stand-in for SafeDK (an ad-SDK monitor, not served): every SDK is enabled, so the wrapped calls
// go through; an empty object is only asked for when one is not.
package com.safedk.android.internal;

public class DexBridge
{
  public static boolean isSDKEnabled(String sdkPackage) { return true; }

  public static Object generateEmptyObject(String typeDescriptor) { return null; }
}
