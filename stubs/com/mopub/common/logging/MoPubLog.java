// Stand-in for the MoPub SDK (an ad service, retired and not served): its log levels.
package com.mopub.common.logging;

public class MoPubLog
{
  public enum LogLevel { DEBUG, NONE }
}
