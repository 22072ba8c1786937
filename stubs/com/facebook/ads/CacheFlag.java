// Stand-in for Meta Audience Network (an ad service, not served): what an ad load caches ahead.
package com.facebook.ads;

public enum CacheFlag { NONE, VIDEO }
