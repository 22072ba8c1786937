// Stand-in for the ad SDK's (dorlebex) AdMob adapter build info.
package com.dorlebex.mediation.admob;

public class DorlebexSDKInfo {
    public static String getMediationAdapterVersion() { return "10.1.9.0"; }
}
