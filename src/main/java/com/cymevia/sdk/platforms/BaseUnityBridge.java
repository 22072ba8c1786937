/*
 * Connects a Unity game to the ad SDK on Android. Public methods called from Unity load and show
 * interstitial, rewarded and banner ads, mostly by posting work to the UI thread through the
 * Activity. Subclasses create the ad objects in the abstract underscore methods. Ad events come
 * back through the protected on* methods, which forward a message to the Unity game object named
 * by mGameObject. Banners sit in a full-screen FrameLayout that is added to the Activity's content
 * view once. loadBannerAd must run before showBannerAd, and hideBannerAd discards the banner, so
 * showing it again needs a new load.
 */
package com.cymevia.sdk.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.ads.banner.KPBannerView;
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd;
import com.unity3d.player.UnityPlayer;

/**
 * Base for platform bridges; subclasses supply initialisation state, the SDK version and the
 * concrete ad loading.
 */
public abstract class BaseUnityBridge {
    /**
     * Used for every UI-thread hop, for adding the banner container and for toasts. It is set only
     * when the constructor receives an Activity.
     */
    protected Activity mActivity;
    private static final String TAG = BaseUnityBridge.class.getSimpleName();

    // init callbacks
    private String ON_SDK_INIT_SUCCESS = "initSuccessCallback";
    /**
     * Each string is the name of a method that UnitySendMessage invokes on the Unity game object.
     * Renaming one here breaks the call unless the matching C# method is renamed too.
     */
    private String ON_SDK_INIT_ERROR = "initErrorCallback";

    // interstitial callbacks
    private String ON_INTERSTITIAL_LOADED = "interstitialLoadedCallBack";
    private String ON_INTERSTITIAL_FAILED_TO_LOAD = "interstitialFailedToLoadCallBack";
    private String ON_INTERSTITIAL_SHOWN = "interstitialShownCallBack";
    private String ON_INTERSTITIAL_FAILED_TO_SHOW = "interstitialFailedToShowCallBack";
    private String ON_INTERSTITIAL_IMPRESSION = "interstitialImpressionCallBack";
    private String ON_INTERSTITIAL_CLOSED = "interstitialClosedCallBack";

    // rewarded callbacks
    private String ON_REWARDED_LOADED = "rewardedLoadedCallBack";
    private String ON_REWARDED_FAILED_TO_LOAD = "rewardedFailedToLoadCallBack";
    private String ON_REWARDED_SHOWN = "rewardedShownCallBack";
    private String ON_REWARDED_FAILED_TO_SHOW = "rewardedFailedToShowCallBack";
    private String ON_REWARDED_IMPRESSION = "rewardedImpressionCallBack";
    private String ON_REWARDED_RECEIVED = "rewardedReceivedCallBack";
    private String ON_REWARDED_CLOSED = "rewardedClosedCallBack";

    // banner callbacks
    private String ON_BANNER_LOADED = "bannerLoadedCallBack";
    private String ON_BANNER_FAILED_TO_LOAD = "bannerFailedToLoadCallBack";
    private String ON_BANNER_SHOWN = "bannerShownCallBack";
    private String ON_BANNER_FAILED_TO_SHOW = "bannerFailedToShowCallBack";
    private String ON_BANNER_IMPRESSION = "bannerImpressionCallBack";
    private String ON_BANNER_CLOSED = "bannerClosedCallBack";


    // Banner Positions
    private static final int BANNER_POSITION_TOP_CENTER = 0;
    /**
     * Integer codes Unity passes for banner placement. They are translated both by
     * bannerPositionConverter and by getGravityForPosition.
     */
    private static final int BANNER_POSITION_BOTTOM_CENTER = 1;
    private static final int BANNER_POSITION_TOP_LEFT = 2;
    private static final int BANNER_POSITION_TOP_RIGHT = 3;
    private static final int BANNER_POSITION_BOTTOM_LEFT = 4;
    private static final int BANNER_POSITION_BOTTOM_RIGHT = 5;
    /**
     * These reuse the values 1 and 0, so getGravityForPosition treats code 1 as plain bottom and
     * code 0 as plain top, not as the centred variants.
     */
    private static final int BANNER_POSITION_BOTTOM = 1;
    private static final int BANNER_POSITION_TOP = 0;
    private static final int BANNER_DEFAULT_GRAVITY = 80; // Gravity.BOTTOM


    /**
     * Target game object for every callback; while it is null, each on* method sends nothing.
     */
    protected String mGameObject;
    protected static final String ERROR_ACTIVITY_REQUIRED = "CymeVia requires an Activity context in order to function properly.";

    /**
     * Assigned by subclasses in loadBannerAd_. hideBannerAd sets it back to null after closing it.
     */
    protected KPBannerView mBannerView;
    protected KPFullScreenAd mRewardedAd;
    protected KPFullScreenAd mInterstitialAd;
    /**
     * Records the autoShow argument of loadBannerAd; the banner itself is always told not to
     * auto-show.
     */
    protected boolean mAutoShowBanner;
    // Custom view container for banners
    private FrameLayout mContainer;
    /**
     * Read and written only inside the UI-thread runnable of addContainerIfNeeded, so the
     * container is attached at most once.
     */
    private boolean isContainerAdded = false;


    /**
     * With a non-Activity context, only an error is logged, leaving mActivity and mContainer null.
     */
    public BaseUnityBridge(Context context) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            mContainer = new FrameLayout(mActivity);
        } else {
            KPLogger.e(ERROR_ACTIVITY_REQUIRED);
        }
    }

    public abstract boolean isInitialised();
    public abstract String getSDKVersion();

    /**
     * This method is responsible for load Interstitial ad
     */
    public void loadInterstitialAd() {
        // runOnUiThread runs the load at once when already on the UI thread; otherwise it queues
        // it.
        mActivity.runOnUiThread(() -> loadInterstitialAd_());
    }

    protected abstract void loadInterstitialAd_();

    /**
     * This method is responsible for show  Interstitial ad
     */
    public void showInterstitial() {
        // Runs on the caller's thread, unlike the load. When no ad is loaded it silently does
        // nothing and sends no callback to Unity.
        if (getIsInterstitialLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * This method is responsible for load Rewarded ad
     */
    public void loadRewardedAd() {
        mActivity.runOnUiThread(() -> loadRewardedAd_());
    }

    protected abstract void loadRewardedAd_();

    /**
     * This method is responsible for show Rewarded ad
     */
    public void showRewarded() {
        if (getIsRewardedLoaded()) {
            mRewardedAd.show();
        }

    }

    /**
     * Every on* callback follows the same pattern: skip when no game object is set, otherwise send
     * a fixed text or the given error code.
     */
    protected void onInterstitialLoaded() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_LOADED, "Interstitial loaded");
        }
    }

    protected void onInterstitialFailedToLoad(String errorCode) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_FAILED_TO_LOAD, errorCode);
        }
    }

    protected void onInterstitialShown() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_SHOWN, "Interstitial Opened");
        }
    }

    protected void onInterstitialFailedToShow(String errorCode) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_FAILED_TO_SHOW, errorCode);
        }
    }

    protected void onInterstitialImpression() {
        if (mGameObject != null) {
            // Impression callbacks carry an empty message; only the method name matters to the
            // receiver.
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_IMPRESSION, "");
        }
    }

    protected void onInterstitialClosed() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_INTERSTITIAL_CLOSED, "Interstitial Closed");
        }
    }

    protected void onRewardedLoaded() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_LOADED, "Rewarded loaded");
        }
    }

    protected void onRewardedFailedToLoad(String errorCode) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_FAILED_TO_LOAD, errorCode);
        }
    }

    protected void onRewardedShown() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_SHOWN, "Rewarded Opened");
        }
    }

    protected void onRewardedFailedToShow(String errorCode) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_FAILED_TO_SHOW, errorCode);
        }
    }

    protected void onRewardedImpression() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_IMPRESSION, "");
        }
    }

    protected void onRewardedReceived() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_RECEIVED, "Rewarded Video");
        }
    }

    protected void onRewardedClosed() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_REWARDED_CLOSED, "Rewarded Closed");
        }
    }

    protected void onBannerLoaded() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_BANNER_LOADED, "Banner loaded");
        }
    }

    protected void onBannerFailedToLoad(String errorCode) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_BANNER_FAILED_TO_LOAD, errorCode);
        }
    }

    protected void onBannerShown() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_BANNER_SHOWN, "");
        }
    }

    protected void onBannerFailedToShow(String errorCode) {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_BANNER_FAILED_TO_SHOW, errorCode);
        }
    }

    protected void onBannerImpression() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_BANNER_IMPRESSION, "");
        }
    }

    protected void onBannerClosed() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_BANNER_CLOSED, "Banner Close");
        }
    }

    protected void onSDKInitSuccess() {
        if (mGameObject != null) {
            UnityPlayer.UnitySendMessage(mGameObject, ON_SDK_INIT_SUCCESS, "Init Success");
        }
    }


    /**
     * Maps a Unity position code to the banner enum. For example, 3 gives TOP_RIGHT, while 7 or -1
     * fall through to the default.
     */
    protected KPBannerView.Position bannerPositionConverter(int postionValue) {
        KPBannerView.Position position;
        switch (postionValue) {
            case BANNER_POSITION_TOP_CENTER:
                position = KPBannerView.Position.TOP_CENTER;
                break;
            case BANNER_POSITION_BOTTOM_CENTER:
                position = KPBannerView.Position.BOTTOM_CENTER;
                break;
            case BANNER_POSITION_TOP_LEFT:
                position = KPBannerView.Position.TOP_LEFT;
                break;
            case BANNER_POSITION_TOP_RIGHT:
                position = KPBannerView.Position.TOP_RIGHT;
                break;
            case BANNER_POSITION_BOTTOM_LEFT:
                position = KPBannerView.Position.BOTTOM_LEFT;
                break;
            case BANNER_POSITION_BOTTOM_RIGHT:
                position = KPBannerView.Position.BOTTOM_RIGHT;
                break;
            default:
                // Unknown codes place the banner at bottom centre rather than failing.
                position = KPBannerView.Position.BOTTOM_CENTER;

        }
        return position;
    }

    protected void onSDKInitError(String error) {
        if (mGameObject != null) {
            // The error is prefixed; for example, "timeout" reaches Unity as "Init Error:
            // timeout".
            UnityPlayer.UnitySendMessage(mGameObject, ON_SDK_INIT_ERROR, "Init Error: " + error);
        }
    }

    public boolean getIsInterstitialLoaded() {
        // Null-checked first, so it returns false before a subclass has created the interstitial.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public boolean getIsRewardedLoaded() {
        return mRewardedAd != null && mRewardedAd.isLoaded();
    }

    /**
     * addContainerIfNeeded posts its runnable before the load runnable below. Whether or not the
     * caller is on the UI thread, the container is therefore attached before the banner loads.
     */
    public void loadBannerAd(boolean autoShow, int bannerPosition) {
        this.mAutoShowBanner = autoShow;

        addContainerIfNeeded();
        mActivity.runOnUiThread(() -> {
            // loadBannerAd_ must assign mBannerView here, because the next three lines dereference
            // it.
            loadBannerAd_();
            mBannerView.setBannerPosition(bannerPositionConverter(bannerPosition));
            // Auto-show is forced off so the banner appears only when Unity calls showBannerAd.
            mBannerView.setAutoShow(false);
            mBannerView.load();
        });

    }

    protected abstract void loadBannerAd_();

    /**
     * Ignored when there is no banner, for example before any load or after hideBannerAd.
     */
    public void setBannerPosition(int bannerPosition) {
        mActivity.runOnUiThread(() -> {
            if (mBannerView != null) {
                mBannerView.setBannerPosition(bannerPositionConverter(bannerPosition));
            }
        });
    }

    /**
     * This method is responsible for show Banner ad
     */
    public void showBannerAd() {
        KPLogger.d(TAG, "showBannerAd");
        mActivity.runOnUiThread(() -> {
            try {
                // A view can have only one parent, so this check prevents addView from being
                // called on a banner already in the container.
                if (!isChildViewExistsInContainer(mBannerView)) {
                    // Full width and natural height; placement within the container comes from the
                    // banner's own position setting.
                    FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                    mContainer.addView(mBannerView, bannerParams);
                    mBannerView.bringToFront();
                }
                if (mBannerView != null) {
                    mBannerView.bringToFront();
                    KPLogger.d(TAG, "BasePlatformBridge | showBannerAd() | showing..");
                    mBannerView.show();
                }
            } catch (Throwable error) {
                KPLogger.e(TAG, "Failed to show banner " + error.getMessage());
            }
        });

    }

    /**
     * This method is responsible for hiding the Banner ad and removing it from the container
     */
    public void hideBannerAd() {
        KPLogger.d(TAG, "BasePlatformBridge | hideBannerAd()");
        mActivity.runOnUiThread(() -> {
            if (mBannerView != null) {
                KPLogger.d(TAG, "BasePlatformBridge | hideBannerAd() | hiding..");
                // Close first, then detach and drop the reference, so a later showBannerAd needs a
                // fresh loadBannerAd.
                mBannerView.close();
                if (isChildViewExistsInContainer(mBannerView)) {
                    mContainer.removeView(mBannerView);
                }
                mBannerView = null;
            }
        });
    }


    /**
     * Turns a position code into Gravity flags. For example, 4 gives BOTTOM|LEFT and 1 gives
     * BOTTOM. Codes outside 0 to 5 get 80, which is Gravity.BOTTOM.
     */
    private int getGravityForPosition(int bannerPosition) {
        switch (bannerPosition) {
            case BANNER_POSITION_TOP:
                return Gravity.TOP;
            case BANNER_POSITION_BOTTOM:
                return Gravity.BOTTOM;
            case BANNER_POSITION_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case BANNER_POSITION_TOP_RIGHT:
                return Gravity.TOP | Gravity.RIGHT;
            case BANNER_POSITION_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            case BANNER_POSITION_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            default:
                return BANNER_DEFAULT_GRAVITY;
        }
    }

    /**
     * Attaches the banner container on the UI thread, because view hierarchy changes must happen
     * there.
     */
    private void addContainerIfNeeded() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isContainerAdded) {
                    // addContentView layers the container over the existing content. MATCH_PARENT
                    // in both directions lets banners be positioned anywhere on screen.
                    mActivity.addContentView(mContainer,
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    isContainerAdded = true;
                    // Raises the container above its siblings in the content view so banners are
                    // drawn over the game view.
                    mContainer.bringToFront();
                }
            }
        });

    }

    /**
     * Shows the given text as a short toast
     *
     * @param log text to show
     */
    public void printToastLog(String log) {
        // Toasts must be created on the UI thread, and calls from Unity may arrive on another
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, log, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Check if child view exists in parent container
     *
     * @return boolean
     */
    private boolean isChildViewExistsInContainer(View view) {
        // Compares children by identity. A null view or an empty or absent container gives false.
        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int index = 0; index < mContainer.getChildCount(); index++) {
                if (mContainer.getChildAt(index) == view) {
                    return true;
                }
            }
        }
        return false;
    }

}
