// Stand-in for SafeDK (an ad-SDK monitor, not served): its debug log, dropped.
package com.safedk.android.utils;

public class Logger
{
  public static void d(String message) { }
}
