// Stand-in for the AppLovin SDK (an ad service, not served): what init reports.
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
}
