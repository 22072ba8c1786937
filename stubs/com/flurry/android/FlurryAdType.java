// Stand-in for Flurry ads (an ad service, retired and not served): ad kinds.
package com.flurry.android;

public enum FlurryAdType { WEB_BANNER, WEB_TAKEOVER }
