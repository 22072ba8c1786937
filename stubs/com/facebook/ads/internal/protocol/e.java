// Stand-in for Meta Audience Network (an ad service, not served): its ad templates (an obfuscated internal; n is in-stream video).
package com.facebook.ads.internal.protocol;

public enum e { n }
