// Stand-in for Verizon Ads (an ad service, not served): keeps the COPPA flag.
package com.verizon.ads;

public class VASAds
{
  public static boolean s_coppa;

  public static void setCoppa(boolean coppa)
  {
    s_coppa = coppa;
    System.out.println("VASAds.setCoppa(" + coppa + ")");
  }
}
