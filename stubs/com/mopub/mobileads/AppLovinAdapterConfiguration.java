// Stand-in for MoPub's AppLovin adapter (an ad service, not served): named in the mediated
// configuration only.
package com.mopub.mobileads;

public class AppLovinAdapterConfiguration
{
}
