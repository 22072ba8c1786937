// Stand-in for the ad SDK's (cymevia) ad kinds.
package com.cymevia.sdk.ads;

public enum AdType { Interstitial, Rewarded, Banner }
