/*
 * Public compile-time string constants naming ad events, initialisation and interstitial events,
 * and a lower-case mediator identifier. As constant expressions they are copied into each class
 * that uses them, so changing a value here requires recompiling those classes.
 */
package com.valdelix.hladvertisement;

public final class Constants
{
    public static final String OnShownEvent = "OnShown";
    public static final String OnClickedEvent = "OnClicked";
    public static final String OnHiddenEvent = "OnHidden";
    public static final String OnRevenueEvent = "OnRevenue";
    public static final String OnErrorEvent = "OnError";
    public static final String OnLoadedEvent = "OnLoaded";
    public static final String OnLoadFailedEvent = "OnLoadFailed";
    public static final String OnReceivedRewardEvent = "OnReceivedReward";
    public static final String OnImpressionSuccess = "OnImpressionSuccess";

    public static final String OnInitialisationFinishedEvent = "OnInitialisationFinished";
    public static final String OnInterstitialErrorEvent = "OnInterstitialError";
    public static final String OnInterstitialLoadFailedEvent = "OnInterstitialLoadFailed";
    public static final String OnInterstitialRevenueEvent = "OnInterstitialRevenue";

    public static final String MoPubMediator = "mopub";
}
