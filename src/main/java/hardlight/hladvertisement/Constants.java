/*
 * Holds event names, used as the method argument of UnitySendMessage to a Unity listener object.
 * It also holds the mediation service name passed to the Facebook Audience Network initialisation
 * settings.
 */
package hardlight.hladvertisement;

public final class Constants
{
    public static final String OnClickedEvent = "OnClicked";
    public static final String OnErrorEvent = "OnError";
    public static final String OnHiddenEvent = "OnHidden";
    public static final String OnInitialisationFinishedEvent = "OnInitialisationFinished";
    public static final String OnInterstitialLoadFailedEvent = "OnInterstitialLoadFailed";
    public static final String OnLoadedEvent = "OnLoaded";
    public static final String OnLoadFailedEvent = "OnLoadFailed";
    public static final String OnReceivedRewardEvent = "OnReceivedReward";
    public static final String OnShownEvent = "OnShown";

    public static final String MoPubMediator = "mopub";
}
