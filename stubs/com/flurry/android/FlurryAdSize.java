// Stand-in for Flurry ads (an ad service, retired and not served): ad sizes.
package com.flurry.android;

public enum FlurryAdSize { BANNER_TOP, BANNER_BOTTOM, FULLSCREEN }
