// Stand-in for AppLovin MAX (an ad service, not served): error codes, the network ones first.
package com.applovin.mediation;

public class MaxErrorCode
{
  public static final int NO_NETWORK = -1009;
  public static final int NETWORK_TIMEOUT = -1001;
  public static final int NETWORK_ERROR = -1000;
  public static final int NO_FILL = 204;
  public static final int SDK_NOT_INITIALIZED = -5000;
}
