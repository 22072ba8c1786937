// Stand-in for Meta Audience Network (an ad service, not served): its placement kinds.
package com.facebook.ads.internal.protocol;

public enum AdPlacementType { INSTREAM, INTERSTITIAL, BANNER, REWARDED_VIDEO }
