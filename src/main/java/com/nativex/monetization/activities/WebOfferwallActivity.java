/*
 * Shows a web offerwall full-screen. onCreate marks the offerwall open with SDKResultManager and
 * reads the action and offerwall types from the intent. Unless another instance is already live,
 * it builds a RelativeLayout holding a WebOfferwallWebView, with a thin horizontal progress bar
 * pinned to its top. The WebView's progress callback drives the bar and stops the StatsD load
 * timer that onCreate starts, and its close and feedback events finish the activity or open a
 * support mail. A static flag shared by all instances lets only one of them build its views, and
 * onDestroy clears that flag and the open state only for the owning instance.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nativex.common.StatsDManager;
import com.nativex.monetization.custom.views.WebOfferwallWebView;
import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.util.SupportMailData;

public class WebOfferwallActivity extends Activity {

    public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 0;
    public static final int TYPE_REWARD_WEB_OFFERWALL = 1;
    /**
     * Read from the intent, then given to SDKResultManager both on create and when onDestroy
     * reports the action complete.
     */
    private int actionType = 0;
    /**
     * Picks which StatsD timer key is started and recorded; values other than 0 and 1 record no
     * timing.
     */
    private int offerwallType = 0;
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_OFFERWALL_TYPE = "offerwallType";

    private WebOfferwallWebView webView;
    private RelativeLayout layout;
    /**
     * Fixed view id, so the progress bar's ALIGN_TOP rule can refer to the WebView.
     */
    public static final int LAYOUT_WEBVIEW_ID = 344324;
    private String url;
    private ProgressBar progressBar;
    /**
     * Passed straight to LayoutParams, so the height is in pixels, not density-independent units.
     */
    public static final int PROGRESS_BAR_HEIGHT = 7;
    /**
     * Static, so every instance in the process shares it; true while an instance that built its
     * views has not yet been destroyed.
     */
    private static boolean instantiated = false;
    /**
     * True only on the instance that set the static flag, so only that instance clears the flag
     * and the open state in onDestroy.
     */
    private boolean ownsInstance = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Marked open before anything else, and cleared only at the end of onDestroy of the
        // instance that built its views; a duplicate that finishes early leaves it set.
        SDKResultManager.setWebOfferwallOpen(true);
        super.onCreate(savedInstanceState);

        // set the context in case the SDK was not started beforehand
        MonetizationSharedDataManager.setContext(getApplicationContext());

        actionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0);
        // Runs before the duplicate check, so every launch, even one that finishes at once,
        // cancels the pending callback for its action type.
        SDKResultManager.cancelCallback(actionType);

        DensityManager.getDeviceScreenSize(this);

        // check if we need to change programmatically the theme
        MonetizationSharedDataManager.checkTheme();

        // A second launch while one is live finishes at once; its onDestroy only reports the
        // action complete.
        if (instantiated) {
            finish();
            return;
        }
        instantiated = true;
        ownsInstance = true;

        url = getIntent().getStringExtra("WebDiscoveryWallUrl");
        offerwallType = getIntent().getIntExtra(EXTRA_OFFERWALL_TYPE, 0);
        layout = new RelativeLayout(this);
        webView = new WebOfferwallWebView(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(webViewParams);
        webView.setId(LAYOUT_WEBVIEW_ID);

        webView.setBackgroundColor(0xFFFFFFFF);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                PROGRESS_BAR_HEIGHT);
        progressParams.addRule(RelativeLayout.ALIGN_TOP, LAYOUT_WEBVIEW_ID);
        progressBar.setLayoutParams(progressParams);

        layout.addView(webView);
        layout.addView(progressBar);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        this.setContentView(layout, params);
        webView.setOnProgressChangedListener(onProgressChanged);
        webView.setOnCloseOfferwall(onOfferwallCloseListener);
        webView.setOfferwallUrl(url);

        // Starts the load timer that progressChanged stops once progress leaves the 1 to 99 range.
        switch (offerwallType) {
            case TYPE_NON_REWARD_WEB_OFFERWALL:
                StatsDManager.timestamp("NonRewardWebDiscoveryWall");
                break;
            case TYPE_REWARD_WEB_OFFERWALL:
                StatsDManager.timestamp("RewardWebDiscoveryWall");
                break;
        }
    }

    private OnWebOfferwallEvent onOfferwallCloseListener = new OnWebOfferwallEvent() {

        @Override
        public void closeOfferwall() {
            finish();
        }

        @Override
        public void sendFeedback() {
            new SupportMailData().sendEmail(WebOfferwallActivity.this);
        }
    };

    private OnWebViewProgressChanged onProgressChanged = new OnWebViewProgressChanged() {

        @Override
        public void progressChanged(WebView webView, int progress) {
            // A value from 1 to 99 shows the bar, e.g. 45 fills it to 45 of 100. Any other value,
            // such as 100 at the end of a load or 0, records the load time and resets and hides
            // the bar.
            if (progress > 0 && progress < 100) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            } else {
                switch (offerwallType) {
                    case TYPE_NON_REWARD_WEB_OFFERWALL:
                        StatsDManager.recordTime("NonRewardWebDiscoveryWall");
                        break;
                    case TYPE_REWARD_WEB_OFFERWALL:
                        StatsDManager.recordTime("RewardWebDiscoveryWall");
                        break;
                }
                if (progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // When the WebView can go back, back goes back in the page; else the offerwall closes.
        if (!webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.createSession();
        if (webView != null) {
            webView.onActivityResume();
        }
        // Cancels a cache release that onPause or onLowMemory may have queued.
        ImageCacheManager.getInstance().stopReleasingCache();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionManager.endSession();
        // Only a finishing activity queues the image-cache release; a plain pause keeps the cache.
        if (isFinishing()) {
            ImageCacheManager.getInstance().releaseLater();
        }
    }

    @Override
    protected void onDestroy() {
        if (ownsInstance) {
            instantiated = false;
        }
        if (webView != null) {
            // Detaches the close and feedback listener before the WebView is destroyed and
            // dropped.
            webView.setOnCloseOfferwall(null);
            webView.destroy();
            webView = null;
        }
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
        }
        // Runs for every instance, so a duplicate that finished in onCreate still reports its
        // action complete.
        SDKResultManager.actionCompleteStandardDelay(actionType, true);
        // Reopens the session that onPause ended when this activity went away.
        SessionManager.createSession();
        super.onDestroy();
        if (ownsInstance) {
            SDKResultManager.setWebOfferwallOpen(false);
        }
        // Theme state is reset on each destroy, whether or not this instance owned the views.
        ThemeManager.reset();
    }

    @Override
    public void onLowMemory() {
        ImageCacheManager.getInstance().releaseLater();
    }
}
