/*
 * Hosts a full-screen WebView that loads a server page and bridges it to the native SDK. onCreate
 * validates the intent extras, builds the window, content, whitelist, receiver and loading timers,
 * checks connectivity, then loads a URL whose query holds screen size, orientation, caller
 * parameters and a random cache-busting number. The page talks back by navigating to custom-scheme
 * URLs, which the WebViewClient turns into handleProtocolAction dispatches; native code calls into
 * the page through callJSFunction. Every lifecycle callback is forwarded to the PropellerSDK
 * singleton. Any log made with complete=true, and several terminal actions, finish the activity
 * through onPropellerSDKCompleted.
 */
package com.solvefen.lib.propeller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is driven entirely by its launch intent and by messages from the page. All its
 * state is per instance except the set of launch parameter keys, which is static and so is rebuilt
 * on each launch. Nearly every failure path ends the activity with a FAILED result instead of
 * throwing.
 */
@SuppressWarnings("WeakerAccess")
public final class PropellerSDKActivity extends Activity {

    //*********************************************************************************************
    // Compilation Constants
    //*********************************************************************************************

    private static final Pattern PATTERN_INSECURE_HTTPS_CONTENT = Pattern
            .compile("^(?:The page at https://).+(:? displayed insecure content from http://).+$");

    //*********************************************************************************************
    // Intent Extra Constants
    //*********************************************************************************************

    public static final String INTENT_EXTRA_PSDK_URL =
            ".intent_extra_psdk_url";
    /**
     * Each extra key is read only after the application package name is put in front of it, so a
     * package named com.app reads com.app.intent_extra_psdk_params; the leading dot in every
     * constant supplies the separator.
     */
    public static final String INTENT_EXTRA_PSDK_PARAMS =
            ".intent_extra_psdk_params";
    /**
     * Required int extra. It is also copied back into the result intent, so the caller can match a
     * result to the action that started it.
     */
    public static final String INTENT_EXTRA_PSDK_LAUNCH_ACTION = ".intent_extra_psdk_launch_action";
    /**
     * Required bundle whose keys go into the server query and are also remembered as launch keys,
     * which a periodic reload keeps.
     */
    public static final String INTENT_EXTRA_PSDK_LAUNCH_PARAMS =
            ".intent_extra_psdk_launch_params";
    /**
     * Required string, resolved through PropellerSDKOrientation.findByValue; a missing or unknown
     * value fails validation.
     */
    public static final String INTENT_EXTRA_PSDK_LAUNCH_ORIENTATION =
            ".intent_extra_psdk_launch_orientation";
    /**
     * Key under which onPropellerSDKCompleted stores the PropellerSDKResult for the caller.
     */
    public static final String INTENT_EXTRA_PSDK_RESULT =
            ".intent_extra_psdk_result";
    /**
     * Optional int extra; when it is present it is passed to setVolumeControlStream, and -1 is
     * treated as absent.
     */
    public static final String INTENT_EXTRA_PSDK_VOLUME_CONTROL_STREAM =
            ".intent_extra_psdk_volume_control_stream";

    //*********************************************************************************************
    // Activity Intent Variable Members
    //*********************************************************************************************

    private Uri mServerUrl;
    /**
     * Query parameters sent with every page load. They start as the screen size, then gain the
     * caller and launch parameters, the orientation category, and a new cache-busting value on
     * each load.
     */
    private ParameterMap mServerUrlParams;
    /**
     * Keys that survive a periodic reload. The set is static, so it is shared by all instances and
     * replaced whenever validateIntentExtras runs.
     */
    private static Set<String> mLaunchServerUrlParamKeys;
    /**
     * Stays null until validation reaches the launch action, so results produced by earlier
     * failures carry no action id.
     */
    private Integer mLaunchActionId;
    /**
     * Chosen orientation. It sets both the requested screen orientation and the orientation query
     * parameter.
     */
    private PropellerSDKOrientation mLaunchOrientation;

    //*********************************************************************************************
    // Activity Variable Members
    //*********************************************************************************************

    private IntentFilter mConnectivityIntentFilter;
    /**
     * Registered in onStart and unregistered in onStop, so connectivity loss is only reported
     * while the activity is visible.
     */
    private BroadcastReceiver mConnectivityBroadcastReceiver;
    /**
     * Owns the WebView, the loading-screen text and spinner, and their layout; most UI work goes
     * through it.
     */
    private PropellerSDKResources mResources;
    /**
     * Root view from mResources. It is used for relayout after LOADED and as the source of click
     * sound effects.
     */
    private View mContentView;
    /**
     * False until the page sends the interruptible action with a true value; while false, the back
     * and menu keys are ignored.
     */
    private boolean mHardwareButtonsEnabled;
    /**
     * One-shot timer started by each loadWebView and stopped by LOADED. If it fires first,
     * timeoutLoadingScreen shows the retry dialog.
     */
    private PropellerSDKTimer mLoadingScreenTimer;
    /**
     * Repeating timer that calls loadingUpdate to animate the percent text and the spinner.
     */
    private PropellerSDKTimer mLoadingScreenUpdateTimer = null;
    /**
     * Source of the cache-busting query value appended on every load.
     */
    private Random mRandom;
    /**
     * Ordered list of whitelist entries, each a bundle whose "regex" value must fully match a URL
     * before the WebView may navigate to it.
     */
    private List<Bundle> mWhitelist;
    /**
     * Percentage shown on the loading screen, kept between 0 and 100 by the clamps in
     * loadingUpdate and handleProtocolActionLoadUpdate.
     */
    private int mPercentLoaded;
    /**
     * Value of mPercentLoaded after the last automatic push or server update. loadingUpdate only
     * pushes while the two are equal, so a server update holds the auto-increment back for one
     * push interval.
     */
    private int mLastPercentLoaded;
    /**
     * Part of the bar that was still unfilled when the server first reported progress; zero means
     * no report has arrived yet.
     */
    private int mRemainingPercentToLoad;
    /**
     * Last progress percentage the page reported, truncated to int. Below 100 it caps automatic
     * pushes at 99.
     */
    private int mSdkActionPercentLoaded;
    /**
     * Time accumulator that grows by 0.1 per update tick and resets after each push check fires.
     */
    private float mLoadPushTime;
    /**
     * Threshold that mLoadPushTime must exceed before a push. It grows by 0.01 after each push, so
     * pushes space out over time.
     */
    private float mLoadPushTimeLimit;
    /**
     * Spinner rotation in degrees, advanced 15 per tick and wrapped back to 0 at 360.
     */
    private float mSpinnerAngle;

    //*********************************************************************************************
    // Activity Methods
    //*********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each step below returns early on failure. The failing step has already called logMessage
        // with complete=true, which finishes the activity with a FAILED result.
        super.onCreate(savedInstanceState);

        // Must come before initialize, because initializeOrientation writes into mServerUrlParams
        // and mLaunchServerUrlParamKeys, which validation creates.
        if (!validateIntentExtras()) {
            return;
        }

        if (!initialize(savedInstanceState)) {
            return;
        }

        // Connectivity is checked after the UI exists, so a failure shows a toast and finishes the
        // activity before any network load is attempted.
        if (!validateConnectivity()) {
            return;
        }

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        // The SDK gets its onCreate hook before the first page load is queued.
        propellerSdk.sdkOnCreate(this, savedInstanceState);

        // Starts both loading timers and queues the first URL load.
        loadWebView();
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Tells the page it is back in the foreground. The call is a no-op if the page has not
        // defined the function.
        callJSFunction("hostEnteredForeground");

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        propellerSdk.sdkOnRestart(this);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Paired with unregisterReceiver and stopSync in onStop; the two must stay balanced, or
        // unregisterReceiver will fail.
        registerReceiver(mConnectivityBroadcastReceiver, mConnectivityIntentFilter);
        // Cookie syncing runs only between onStart and onStop.
        PropellerSDKCookieManager.startSync();

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        propellerSdk.sdkOnStart(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // The superclass restores the view state first; then the SDK restores its own state from
        // the same bundle.
        super.onRestoreInstanceState(savedInstanceState);

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        propellerSdk.sdkOnRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result is handed to the SDK, which handles any activity this one started; nothing
        // here inspects it.
        super.onActivityResult(requestCode, resultCode, data);

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        propellerSdk.sdkOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Marks this instance as the SDK's current activity; onPause clears that mark only when
        // finishing.
        PropellerSDK.setPropellerSDKActivity(this);

        // onPause sets this flag when the activity pauses without finishing. It is cleared before
        // the analytics send, so one return from background produces one APP_RUN event with run
        // type "resume".
        if (PropellerSDK.sApplicationHasResumedFromBackground) {
            PropellerSDK.sApplicationHasResumedFromBackground = false;

            final PropellerSDKAnalytics propellerSDKAnalytics = PropellerSDKAnalytics.instance();

            if (propellerSDKAnalytics.shouldSendAnalytics(this)) {
                Map<PropellerSDKAnalytics.Property, Object> properties = new HashMap<>();

                properties.put(PropellerSDKAnalytics.Property.APP_RUN_TYPE,
                    "resume");
                propellerSDKAnalytics.sendAnalytics(
                    this, PropellerSDKAnalytics.Event.APP_RUN, properties);
            }
        }

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        propellerSdk.sdkOnResume(this);
    }

    @Override
    protected void onPause() {

        // Set before the SDK check so the flag is right even when the SDK instance is missing.
        PropellerSDK.sApplicationHasResumedFromBackground = !isFinishing();

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            // The null branch still calls super.onPause, which the framework requires of every
            // onPause.
            super.onPause();
            return;
        }

        propellerSdk.sdkOnPause(this);

        // When finishing, the SDK loses its activity reference and the exit animation is turned
        // off so the screen closes instantly.
        if (isFinishing()) {
            PropellerSDK.setPropellerSDKActivity(null);
            // Remove the exit transition animation
            overridePendingTransition(0, 0);
        }

        // Save the cache data
        FuelCacheManager.instance().saveCacheMap();

        // super.onPause runs last, after the SDK hook and the cache-map save.
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            super.onSaveInstanceState(outState);
            return;
        }

        // The SDK writes into outState before the superclass saves the view hierarchy.
        propellerSdk.sdkOnSaveInstanceState(this, outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            super.onStop();
            return;
        }

        propellerSdk.sdkOnStop(this);

        // The page gets cleanUpForExit when the activity is finishing and hostEnteredBackground
        // otherwise. Both calls are queued on the UI thread and do nothing if the page lacks the
        // function.
        if (isFinishing()) {
            // Notify the web content that the activity is exiting
            callJSFunction("cleanUpForExit");
        } else {
            callJSFunction("hostEnteredBackground");
        }

        // Undoes what onStart set up, in reverse order.
        PropellerSDKCookieManager.stopSync();
        unregisterReceiver(mConnectivityBroadcastReceiver);

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            super.onDestroy();
            return;
        }

        propellerSdk.sdkOnDestroy(this);

        // Clean up the web view
        if (mResources != null) {
            // Releases the WebView held by mResources.
            mResources.cleanUpWebView();
        }

        // Stop the loading screen timers
        if (mLoadingScreenTimer != null) {
            // Each timer is stopped, cancelled and purged, then dropped, so no late tick can reach
            // a destroyed activity.
            mLoadingScreenTimer.stop();
            mLoadingScreenTimer.cancel();
            mLoadingScreenTimer.purge();
            mLoadingScreenTimer = null;
        }

        if (mLoadingScreenUpdateTimer != null) {
            mLoadingScreenUpdateTimer.stop();
            mLoadingScreenUpdateTimer.cancel();
            mLoadingScreenUpdateTimer.purge();
            mLoadingScreenUpdateTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // While hardware buttons are disabled, back does nothing; otherwise the page's
        // OnBackButtonPressed decides, and this method never finishes the activity itself.
        if (!mHardwareButtonsEnabled) {
            return;
        }

        final PropellerSDK propellerSdk;
        // A missing SDK instance ends the activity with FAILED through logMessage, even on a back
        // press.
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return;
        }

        callJSFunction("OnBackButtonPressed");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Always returns false, so no options menu is ever shown; the key press only serves as a
        // signal to the page.
        if (!mHardwareButtonsEnabled) {
            return false;
        }

        callJSFunction("OnMenuButtonPressed");

        return false;
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();

        // Asks mResources to free WebView memory under system memory pressure.
        mResources.freeWebView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Re-hides the system bars whenever the window regains focus, for example after a dialog
        // or a swipe reveals them.
        if (hasFocus) {
            // When one of the navigation elements is displayed, re-hide it
            PropellerSDKUtil.hideSystemUi(getWindow());
        }
    }

    /**
     * Single exit path for the activity. It packs the result, and the launch action id when known,
     * into the result intent and finishes.
     */
    private void onPropellerSDKCompleted(PropellerSDKResult result) {

        Intent resultIntent = new Intent();

        // The key uses the same package-name prefix the caller used for the launch extras.
        resultIntent.putExtra(
            getPackageName() + INTENT_EXTRA_PSDK_RESULT, result);
        if (mLaunchActionId != null) {
            resultIntent.putExtra(
                getPackageName() + INTENT_EXTRA_PSDK_LAUNCH_ACTION, mLaunchActionId.intValue());
        }

        // RESULT_OK is sent even for failures; success or failure is carried in the
        // PropellerSDKResult state.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Reads the extras in a fixed order. The first missing or wrongly typed one is logged with
     * complete=true, which finishes the activity, and false is returned.
     */
    private boolean validateIntentExtras() {

        final Intent intent = getIntent();
        final Bundle intentExtras = intent.getExtras();
        final String packageName = getPackageName();
        String intentExtraKey;

        if (intentExtras == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected Activity Intent extras",
                true);
            return false;
        }

        intentExtraKey = packageName + INTENT_EXTRA_PSDK_URL;
        // getParcelable returns an Object here, so the type is checked separately.
        Object intentObject = intentExtras.getParcelable(intentExtraKey);
        if (intentObject == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected Activity Intent extra " + intentExtraKey,
                true);
            return false;
        }

        if (!(intentObject instanceof Uri)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Invalid type for Activity Intent extra " + intentExtraKey,
                true);
            return false;
        }

        mServerUrl = (Uri) intentObject;
        // Recreates mServerUrlParams with the screen size first, so the caller and launch
        // parameters appended next follow it.
        buildServerUrlParams();

        intentExtraKey = packageName + INTENT_EXTRA_PSDK_PARAMS;
        // A missing bundle fails validation even if the caller has no parameters; an empty bundle
        // passes.
        intentObject = intentExtras.getBundle(intentExtraKey);
        if (intentObject == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected Activity Intent extra " + intentExtraKey,
                true);
            return false;
        }

        // Append the URL parameters after building the core parameters
        PropellerSDKUtil.appendToParameterMap(mServerUrlParams, (Bundle) intentObject);

        intentExtraKey = packageName + INTENT_EXTRA_PSDK_LAUNCH_PARAMS;
        intentObject = intentExtras.getBundle(intentExtraKey);
        if (intentObject == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected Activity Intent extra " + intentExtraKey,
                true);
            return false;
        }

        // Append the launch action URL parameters
        PropellerSDKUtil.appendToParameterMap(mServerUrlParams, (Bundle) intentObject);
        // Remembers the screen-size keys plus every launch parameter key as keys to keep on a
        // periodic reload.
        buildLaunchServerUrlParamKeys((Bundle) intentObject);

        intentExtraKey = packageName + INTENT_EXTRA_PSDK_LAUNCH_ACTION;
        // Missing is detected through the default -1, so a real action id of -1 cannot be passed.
        intentObject = intentExtras.getInt(
            intentExtraKey, -1);
        if (intentObject.equals(-1)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected Activity Intent extra " + intentExtraKey,
                true);
            return false;
        }

        // intentObject is a boxed Integer here because getInt's result was autoboxed on
        // assignment.
        mLaunchActionId = (Integer) intentObject;

        intentExtraKey = packageName + INTENT_EXTRA_PSDK_LAUNCH_ORIENTATION;
        final String launchOrientationValue = intentExtras.getString(
            intentExtraKey);
        final PropellerSDKOrientation launchOrientation;
        // findByValue returns null for both an absent extra and an unrecognized string; either one
        // fails validation.
        if ((launchOrientation = PropellerSDKOrientation
                .findByValue(launchOrientationValue)) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected Activity Intent extra " + intentExtraKey,
                true);
            return false;
        }

        mLaunchOrientation = launchOrientation;

        intentExtraKey = packageName + INTENT_EXTRA_PSDK_VOLUME_CONTROL_STREAM;
        intentObject = intentExtras.getInt(
            intentExtraKey, -1);
        // Unlike the other extras this one is optional; without it the default volume stream stays
        // in effect.
        if (!intentObject.equals(-1)) {
            setVolumeControlStream((Integer) intentObject);
        }

        return true;
    }

    private boolean validateConnectivity() {

        // With no network the activity shows a long toast and finishes with FAILED before any page
        // load.
        if (!PropellerSDKUtil.hasNetworkConnection(this)) {
            final String message = "Data network connection required";
            logMessage(PropellerSDKUtil.LogLevel.ERROR, message, true);

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void buildServerUrlParams() {

        // Starts a new map on each call, discarding any earlier parameters.
        mServerUrlParams = new ParameterMap();

        // Screen width and height go in as decimal strings, e.g. a 1080 by 1920 display gives
        // "1080" and "1920".
        final Point size = PropellerSDKUtil.getDisplaySize(this);

        mServerUrlParams.add(PropellerSDKParam.SCREEN_DIMENSION_1.value(), Integer.toString(size.x));
        mServerUrlParams.add(PropellerSDKParam.SCREEN_DIMENSION_2.value(), Integer.toString(size.y));
    }

    private void buildLaunchServerUrlParamKeys(Bundle parameters) {

        // Replaces the static set on each launch. The orientation key is added later by
        // initializeOrientation.
        mLaunchServerUrlParamKeys = new HashSet<>();

        mLaunchServerUrlParamKeys.add(PropellerSDKParam.SCREEN_DIMENSION_1.value());
        mLaunchServerUrlParamKeys.add(PropellerSDKParam.SCREEN_DIMENSION_2.value());

        // A null bundle keeps only the screen-size keys.
        if (parameters != null) {
            mLaunchServerUrlParamKeys.addAll(parameters.keySet());
        }
    }

    private boolean initialize(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, which initializeContent calls,
        // so this order is required.
        initializeWindow();

        // Needs validateIntentExtras to have run, because it adds to mServerUrlParams and
        // mLaunchServerUrlParamKeys.
        initializeOrientation();

        // Returns false only when resources fail to initialize.
        if (!initializeContent()) {
            return false;
        }

        initializeCookieManagers();

        initializeWhitelist();

        initializeBroadcastReceivers();

        // Both timers are built here but started only by loadWebView.
        initializeLoadingScreenTimer();

        initializeLoadingScreenUpdateTimer();

        mRandom = new Random();

        return true;
    }

    private void initializeWindow() {

        // Set the window to have no header
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the window
        Window window = getWindow();
        // Full-screen flags, together with hideSystemUi, give the web content the whole display.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PropellerSDKUtil.hideSystemUi(window);
    }

    private void initializeOrientation() {

        // Falls back to an automatic orientation when none was set.
        if (mLaunchOrientation == null) {
            mLaunchOrientation = PropellerSDKOrientation.CURRENT_AUTO;
        }

        // Update the server orientation with the actual category
        mServerUrlParams.add(
            PropellerSDKParam.ORIENTATION.value(),
            mLaunchOrientation.category(this).value());

        // Keep the orientation parameter when reloading
        mLaunchServerUrlParamKeys.add(PropellerSDKParam.ORIENTATION.value());

        // Update the screen orientation with the desired state
        setRequestedOrientation(mLaunchOrientation.screenOrientation(this));
    }

    /**
     * The content view has to be set before initializeWebView, which configures the WebView held
     * by mResources.
     */
    private boolean initializeContent() {

        if (!initializeResources()) {
            return false;
        }

        // The orientation is passed so the layout can be built for it.
        mContentView = mResources.createContentView(this, mLaunchOrientation);
        setContentView(mContentView);

        initializeWebView();

        return true;
    }

    private boolean initializeResources() {

        mResources = new PropellerSDKResources();

        return true;
    }

    private void initializeWebView() {

        // Chrome and view clients, the JavaScript bridge and the initial blank document are all
        // set up before the first real URL load.
        final WebView webView = mResources.getWebView();

        webView.setWebChromeClient(getWebChromeClient());
        webView.setWebViewClient(getWebViewClient());

        // Exposes a PropellerSDKJSInterface object to page scripts under the given global name.
        webView.addJavascriptInterface(
            new PropellerSDKJSInterface(this),
            "grantooHostInterface");

        // Scrollbars stay hidden until the page sends the READY action, which enables them.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Loads an empty document so the WebView has content before loadWebView queues the real
        // URL.
        webView.loadData("", "text/html", null);
    }

    private void initializeCookieManagers() {

        // SDK cookie handling is initialized first, then the platform CookieManager is set to
        // accept cookies.
        PropellerSDKCookieManager.initialize(this);

        CookieManager.getInstance().setAcceptCookie(true);
    }

    private void initializeWhitelist() {

        // Default whitelist, used until the page replaces it with the WHITELIST action.
        mWhitelist = new ArrayList<>();

        StringBuilder whitelist = new StringBuilder();

        // Builds a JSON array of two objects, each with one "regex" key. Backslashes are doubled
        // twice, once for Java and once for JSON: the source text \\\\. becomes \\. in the string,
        // which JSON decodes to \. in the regex, a literal dot.
        whitelist.append("[")
            .append("{\"regex\":\"https?://(:?[^\\\\./?#]+\\\\.)*sdkvendor\\\\.example(:?\\\\d{0,4})?/.*\"},")
            .append("{\"regex\":\"https?://[^/?#]*\\\\.amazonaws.com/sdkvendor[^/]*/maintenance.html\"}")
            .append("]");

        // parseWhitelist clears mWhitelist before it adds entries, so these defaults are replaced
        // whole rather than merged.
        parseWhitelist(whitelist.toString());
    }

    private void initializeBroadcastReceivers() {

        mConnectivityBroadcastReceiver = getConnectivityBroadcastReceiver();
        // Listens for the platform connectivity-change broadcast. The filter is kept so onStart
        // can register with it.
        mConnectivityIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    private void initializeLoadingScreenTimer() {
        // The timeout is read from dynamic data as a Long. The callback moves to the UI thread
        // because timeoutLoadingScreen stops the WebView and shows a dialog.
        mLoadingScreenTimer =
                new PropellerSDKTimer(
                        new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timeoutLoadingScreen();
                                    }
                                });
                            }
                        },
                        ((Long) PropellerSDKDynamicData.TIMEOUT_LOADING_SCREEN.value(this)).longValue());
    }

    private void initializeLoadingScreenUpdateTimer() {
        // The tick moves to the UI thread because loadingUpdate changes views.
        mLoadingScreenUpdateTimer =
                new PropellerSDKTimer(
                        new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingUpdate();
                                    }
                                });
                            }
                        },
                        1, 100, true);
        // Resets all progress state, so a new activity starts the loading screen at 0% with no
        // server progress.
        mPercentLoaded = 0;
        mLastPercentLoaded = 0;
        mRemainingPercentToLoad = 0;
        mSdkActionPercentLoaded = 0;
        mLoadPushTime = 0.0f;
        mLoadPushTimeLimit = 0.0f;
        mSpinnerAngle = 0.0f;
    }

    //*********************************************************************************************
    // WebView Methods
    //*********************************************************************************************

    private void loadWebView() {

        // Start the loading screen timer
        mLoadingScreenTimer.start();

        // Null is checked here because onDestroy nulls this timer.
        if (mLoadingScreenUpdateTimer != null) {
            mLoadingScreenUpdateTimer.start();
        }

        // A new random integer on every load keeps caches from serving an earlier response.
        mServerUrlParams.add(PropellerSDKParam.CACHE_BUST.value(), Integer.toString(mRandom.nextInt()));

        // In content-debug mode the page is fetched by POST and injected instead of being loaded
        // by URL.
        if (isDebuggingWebViewContent()) {
            loadWebViewDebug(mServerUrl, mServerUrlParams);
            return;
        }

        // Build the web view URL
        final StringBuilder url = new StringBuilder(mServerUrl.toString());
        if (!mServerUrlParams.isEmpty()) {
            url.append('?');

            boolean first = true;

            for (String key : mServerUrlParams.keySet()) {
                // Null keys are skipped.
                if (key == null) {
                    continue;
                }

                if (!first) {
                    url.append('&');
                } else {
                    first = false;
                }

                String value = mServerUrlParams.get(key);
                if (value == null) {
                    continue;
                }

                try {
                    url.append(URLEncoder.encode(key, "UTF-8"));
                    url.append('=');
                    url.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    logMessage(
                        PropellerSDKUtil.LogLevel.WARN,
                        ex,
                        "Problem URL encoding " + key + " : " + value,
                        false);
                    return;
                }
            }
        }

        // The actual load is queued on the UI thread, so this method can be called from timer or
        // dialog callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResources.getWebView().loadUrl(url.toString());
            }
        });
    }

    /**
     * Sends the query parameters as a POST body to the URL path, copies cookies in both
     * directions, rewrites the viewport meta tag, and loads the returned HTML under the base URL
     * so relative links still resolve.
     */
    private void loadWebViewDebug(final Uri url, final ParameterMap parameters) {

        final String baseUrl = PropellerSDKUtil.getBaseUrl(url);
        final AsyncHttpClient httpClient = PropellerSDKUtil.getHttpClient(this, baseUrl);
        final String urlPath = PropellerSDKUtil.getUrlPath(url);

        // Add the web view cookies to the current request
        final String cookie = CookieManager.getInstance().getCookie(baseUrl);
        // WebView cookies for the base URL are attached, so the request carries the same session
        // as the WebView.
        if (!TextUtils.isEmpty(cookie)) {
            httpClient.addHeader("Cookie", cookie);
        }

        // Send the POST request
        httpClient.post(urlPath, parameters, new AsyncCallback() {

            @Override
            @SuppressWarnings("deprecation")
            public void onComplete(HttpResponse httpResponse) {

                // Process the cookies received from the server
                final List<String> cookies = httpResponse.getHeaders().get("Set-Cookie");
                if (cookies != null) {
                    for (String cookie : cookies) {
                        CookieManager.getInstance().setCookie(baseUrl, cookie);
                    }
                }

                String output = httpResponse.getBodyAsString();

                // Build up a basic view port tag
                String width = "480";
                String height = "320";
                String scale = "1.0";
                String viewportMetaTag = "";
                viewportMetaTag += "<meta name=\"viewport\" content=\"";
                viewportMetaTag += "target-densitydpi=device-dpi, ";
                viewportMetaTag += "width=" + width + ", ";
                viewportMetaTag += "height=" + height + ", ";
                viewportMetaTag += "user-scalable=yes, ";
                viewportMetaTag += "initial-scale=" + scale + ", ";
                viewportMetaTag += "maximum-scale=" + scale + ", ";
                viewportMetaTag += "minimum-scale=" + scale;
                viewportMetaTag += "\"/>";

                // Replace the view port information
                output = output.replaceAll("<\\s*meta\\s+name=\"viewport\"[^>]*>", viewportMetaTag);

                // Loaded with a base URL, so relative paths resolve against the server.
                mResources.getWebView().loadDataWithBaseURL(baseUrl, output, "text/html", "utf-8",
                    null);
            }
        });
    }

    /**
     * Reloads with SDK_ACTION set to RELOAD for this one load, then restores the earlier value.
     * The only call shown passes false, which keeps all current parameters.
     */
    @SuppressWarnings("SameParameterValue")
    private void reloadWebView(boolean periodic) {

        // Saved before the parameters change, so it can be restored after the load is queued.
        final String currentHostAction =
                mServerUrlParams.get(PropellerSDKParam.SDK_ACTION.value());

        // A periodic reload removes every key not recorded as a launch key.
        if (periodic) {
            // Remove all parameters excluding the launch parameters
            Set<String> paramsToRemove = new HashSet<>();
            for (String key : mServerUrlParams.keySet()) {
                if (key == null) {
                    paramsToRemove.add(key);
                }
                if (!mLaunchServerUrlParamKeys.contains(key)) {
                    paramsToRemove.add(key);
                }
            }
            // Removal happens after the scan, because changing the map while iterating its key set
            // is not allowed.
            for (String key : paramsToRemove) {
                mServerUrlParams.remove(key);
            }
        }

        mServerUrlParams.put(
            PropellerSDKParam.SDK_ACTION.value(),
            PropellerSDKAction.RELOAD.value());

        // loadWebView restarts the loading timers and adds a new cache-busting value on top of the
        // reload action.
        loadWebView();

        // The URL string is built synchronously inside loadWebView, so restoring the map now does
        // not change the load already queued. If there was no earlier action the key is removed;
        // otherwise the old value is put back.
        if (currentHostAction == null) {
            mServerUrlParams.remove(
                PropellerSDKParam.SDK_ACTION.value());
        } else {
            mServerUrlParams.put(
                PropellerSDKParam.SDK_ACTION.value(),
                currentHostAction);
        }
    }

    private boolean isDebuggingWebViewContent() {

        return PropellerSDKConstant.DEBUG
            .isEnabled(PropellerSDKDebug.Mode.WEBVIEW_CONTENT);
    }

    private boolean isDebuggingWebViewJS() {

        return PropellerSDKConstant.DEBUG
            .isEnabled(PropellerSDKDebug.Mode.WEBVIEW_JAVASCRIPT);
    }

    /**
     * Builds a javascript: URL that calls the named function only if the page defines it, and
     * queues it on the UI thread. For example, callJSFunction("cb", "{\"a\":1}") loads
     * javascript:if (typeof(cb) === 'function') cb({"a":1}).
     */
    boolean callJSFunction(
        String functionName,
        String... parameterArray) {

        // An empty name logs a warning and returns false without finishing.
        if (TextUtils.isEmpty(functionName)) {
            logMessage(
                PropellerSDKUtil.LogLevel.WARN,
                "Function name is missing or invalid",
                false);
            return false;
        }

        // The WebView is captured now and used later in the UI-thread runnable.
        final WebView webView = mResources.getWebView();

        if (webView == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.WARN,
                "Unable to call JavaScript function on an undefined web view",
                false);
            return false;
        }

        final StringBuilder code = new StringBuilder()
            .append("javascript:")
            .append("if (typeof(").append(functionName).append(") === 'function') ")
            .append(functionName)
            .append("(");

        // Arguments are inserted as raw JavaScript source, not quoted, so callers pass literals or
        // JSON text. Null or empty arguments are dropped, so a null configuration makes cb() with
        // no arguments.
        if (parameterArray != null) {
            boolean first = true;
            for (String arg : parameterArray) {
                if (TextUtils.isEmpty(arg)) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    code.append(", ");
                }
                code.append(arg);
            }
        }

        code.append(")");

        // Queued on the UI thread, so the call is safe from timer and callback threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(code.toString());
            }
        });

        // true means only that the call was queued; whether the function existed is not reported
        // back.
        return true;
    }

    //*********************************************************************************************
    // Client and Receiver Methods
    //*********************************************************************************************

    private WebChromeClient getWebChromeClient() {

        // Maps page console output to SDK log levels and shows JavaScript alert, confirm and
        // prompt as native dialogs.
        return new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Without JavaScript debugging, only the mixed-content warning is swallowed; every
                // other message goes to the default handler.
                final ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
                final String message = consoleMessage.message();

                // If we are not debugging JavaScript, fallback to default behavior
                if (!isDebuggingWebViewJS()) {
                    // Suppress insecure content warnings
                    if (messageLevel.equals(ConsoleMessage.MessageLevel.WARNING) &&
                            PATTERN_INSECURE_HTTPS_CONTENT.matcher(message).find()) {
                        // Returning true marks the message as handled, so it is not passed on.
                        return true;
                    }
                    return super.onConsoleMessage(consoleMessage);
                }

                final PropellerSDKUtil.LogLevel logLevel;
                // LOG maps to INFO and TIP to VERBOSE; any level not listed falls back to VERBOSE.
                switch (messageLevel) {
                    case DEBUG:
                        logLevel = PropellerSDKUtil.LogLevel.DEBUG;
                        break;
                    case ERROR:
                        logLevel = PropellerSDKUtil.LogLevel.ERROR;
                        break;
                    case LOG:
                        logLevel = PropellerSDKUtil.LogLevel.INFO;
                        break;
                    case TIP:
                        logLevel = PropellerSDKUtil.LogLevel.VERBOSE;
                        break;
                    case WARNING:
                        logLevel = PropellerSDKUtil.LogLevel.WARN;
                        break;
                    default:
                        logLevel = PropellerSDKUtil.LogLevel.VERBOSE;
                        break;
                }

                // Debug mode logs the message and still passes it to the default handler.
                PropellerSDKUtil.log(logLevel, message);
                return super.onConsoleMessage(consoleMessage);
            }

            // Returning true means this client owns the dialog, so the JsResult must be confirmed
            // or cancelled; otherwise the page's alert call never returns.
            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                final JsResult result) {

                AlertDialog.Builder builder = PropellerSDKUtil.createAlertDialogBuilder(
                        PropellerSDKActivity.this);

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // The cancel listener resolves the JsResult when the dialog is dismissed with back
                // or by a touch outside, so the script is not left waiting.
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.create().show();

                return true;
            }

            // OK confirms; Cancel, back or an outside touch cancels, so the page's confirm() sees
            // true or false.
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message,
                final JsResult result) {

                AlertDialog.Builder builder = PropellerSDKUtil.createAlertDialogBuilder(
                        PropellerSDKActivity.this);

                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.create().show();

                return true;
            }

            // The text field starts with the page's default value and the cursor at its end; OK
            // returns the edited text, and any other dismissal cancels.
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message,
                final String defaultValue, final JsPromptResult result) {

                final Context context = PropellerSDKActivity.this;
                final EditText input = new EditText(PropellerSDKActivity.this);

                input.setText(defaultValue);
                // setSelection runs only for non-empty text, which avoids selecting inside null.
                if (!TextUtils.isEmpty(defaultValue)) {
                    input.setSelection(defaultValue.length());
                }

                AlertDialog.Builder builder = PropellerSDKUtil.createAlertDialogBuilder(
                        context);

                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(message);
                builder.setView(input);
                builder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is read when OK is tapped, so the user's edits are
                            // returned.
                            result.confirm(input.getText().toString());
                        }
                    });
                builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                builder.setCancelable(true);
                builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                builder.create().show();

                return true;
            }
        };
    }

    /**
     * Sets up the cache manager, then returns a client that blocks navigation to URLs outside the
     * whitelist, runs custom-scheme actions, serves GET resources through the cache, and ends the
     * activity on load errors.
     */
    private WebViewClient getWebViewClient() {

        FuelCacheManager.init(this);

        return new WebViewClient() {

            // Set when the override check runs for a navigation and cleared in onPageFinished, so
            // the pre-Honeycomb path in onPageStarted does not check the same URL twice.
            private boolean mShouldOverrideUrlLoadingCalled;

            // On API levels below 11, an unchecked non-data URL is run through the override check
            // here, and a blocked URL stops the load before it starts.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Below API 11, check the URL here if shouldOverrideUrlLoading was not called
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) &&
                        !url.startsWith("data:text/html;") &&
                        !mShouldOverrideUrlLoadingCalled &&
                        shouldOverrideUrlLoadingBase(view, url)) {
                    view.stopLoading();
                    return;
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Clears the flag, so the next navigation is checked again.
                mShouldOverrideUrlLoadingCalled = false;

                // Cookies are synced after each page and history is cleared, so back navigation
                // cannot return to earlier pages.
                PropellerSDKCookieManager.sync();

                // Clear the page history
                view.clearHistory();
            }

            // Any load error reported here finishes the activity with FAILED through logMessage;
            // the analytics event is still sent afterwards because the method goes on running.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {

                logMessage(
                    PropellerSDKUtil.LogLevel.ERROR,
                    "Problem loading " + url + ": " + description + " (code " + errorCode + ")",
                    true);

                Map<String, Object> errorData = new HashMap<>();

                // Error code and URL go into the analytics payload under the analytics field
                // names.
                errorData.put(PropellerSDKAnalytics.ErrorDataField.CODE.value(), errorCode);
                errorData.put(PropellerSDKAnalytics.ErrorDataField.URL.value(), url);

                PropellerSDKAnalytics.instance()
                    .sendErrorAnalytics(PropellerSDKActivity.this,
                        PropellerSDKAnalytics.Event.WEBVIEW_LOADING, description, errorData);
            }

            // Only GET requests are considered. A URL that contains any entry of NOT_CACHED_ARRAY
            // as a substring goes to the network; every other one is served through
            // FuelCacheManager.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                  WebResourceRequest request) {
                if (request.getMethod().equals("GET")) {
                    String requestURL = request.getUrl().toString();
                    // Let's determine if the request is in the exclusion list
                    for (String currentURL : PropellerSDKConstant.NOT_CACHED_ARRAY) {
                        if (requestURL.indexOf(currentURL) > -1) {
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                    String fileName = requestURL.substring(requestURL.lastIndexOf('/') + 1);
                    return FuelCacheManager.instance().load(PropellerSDKActivity.this, request.getUrl().toString(), fileName, "");
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Returns true to block the navigation. about:blank and custom-scheme URLs are always
            // blocked; other URLs load only if a whitelist regex matches.
            private boolean shouldOverrideUrlLoadingBase(WebView view, String url) {

                mShouldOverrideUrlLoadingCalled = true;

                if (url.equals("about:blank")) {
                    return true;
                }

                // The custom scheme prefix is stripped and the rest is parsed as a query; e.g. the
                // text after the prefix "a=1&b=2" becomes a bundle with a and b.
                if (url.startsWith("grantoohost://")) {
                    logMessage(
                        PropellerSDKUtil.LogLevel.WARN,
                        "Unexpected Fuel custom URL: " + url,
                        false);
                    handleProtocolAction(url.substring("grantoohost://".length()));
                    return true;
                }

                // A URL that matches no entry also finishes the activity, because
                // validateWhitelist logs with complete=true; an analytics event is sent as well.
                final Bundle validUrl = validateWhitelist(url);

                if (validUrl == null) {
                    Map<String, Object> errorData = new HashMap<>();

                    errorData.put("url", url);

                    PropellerSDKAnalytics.instance()
                        .sendErrorAnalytics(PropellerSDKActivity.this,
                            PropellerSDKAnalytics.Event.WEBVIEW_LOADING,
                            "Invalid WebView URL",
                            errorData);
                    return true;
                }

                // false lets the WebView load the whitelisted URL itself.
                return false;
            }

            // The request-based overload is used on newer API levels and the string-based one
            // below, so both call the same check.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoadingBase(view, request.getUrl().toString())
                        || super.shouldOverrideUrlLoading(view, request);

            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return shouldOverrideUrlLoadingBase(view, url)
                        || super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    private BroadcastReceiver getConnectivityBroadcastReceiver() {

        // On every connectivity broadcast, a missing or disconnected active network shows a toast
        // and finishes the activity with FAILED.
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // The platform service is queried fresh for each broadcast instead of being read
                // from the intent.
                final ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    final String message = "Data network connection is unavailable";

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    logMessage(PropellerSDKUtil.LogLevel.ERROR, message, true);
                }
            }
        };
    }

    //*********************************************************************************************
    // Data Retrieval Methods
    //*********************************************************************************************

    private String getConfiguration() {

        // Returns null when no stored data exists, when it has no variables bundle, or when JSON
        // conversion fails; otherwise the variables as a JSON object string.
        final Bundle fuelData =
            PropellerSDKStorage.loadDynamicsFuelData(this);

        if (fuelData == null) {
            return null;
        }

        final Bundle variables = fuelData.getBundle(FuelAPI.DataField.VARIABLES.value());
        final String output;
        if (variables != null) {
            try {
                // The variables bundle is converted to JSON, and its text is what the page's
                // callback receives as a JavaScript object literal.
                final JSONObject variablesJSON = JSONHelper.toJSONObject(variables);
                output = variablesJSON.toString();
            } catch (JSONException ex) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    ex,
                    "Problem constructing fuel configuration",
                    false);
                return null;
            }
        } else {
            output = null;
        }

        return output;
    }

    private String getCredentials() {

        // Valid stored social-login data takes priority and is returned as stored.
        String storedData = PropellerSDKStorage.loadSocialLoginData(this);
        if (PropellerSDK.validateSocialLoginData(storedData)) {
            return storedData;
        }

        // Otherwise credentials come from the stored user details, and both id and token must be
        // non-empty.
        final Bundle userDetails = PropellerSDKStorage.loadUserDetails(this);
        if (userDetails == null) {
            return null;
        }

        final String userId = userDetails.getString(PropellerSDKUserDetail.ID.value());
        final String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken)) {
            return null;
        }

        // Produces text such as {"userId":"42","userToken":"t"}.
        final JSONObject credentials = new JSONObject();

        try {
            credentials.put("userId", userId);
            credentials.put("userToken", userToken);
        } catch (JSONException ex) {
            logMessage(
                PropellerSDKUtil.LogLevel.WARN,
                ex,
                "Problem constructing user details credentials",
                false);
        }

        return credentials.toString();
    }

    //*********************************************************************************************
    // Protocol Handler Methods
    //*********************************************************************************************

    public boolean handleProtocolAction(String urlQuery) {

        // Splits the query on '&' and '=', URL-decodes only the values, then dispatches on the
        // SDK_ACTION parameter. Unknown actions return false without finishing the activity; a
        // missing action finishes it.
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, urlQuery);

        final Bundle params = new Bundle();

        // For example "a=1&b=x%20y" gives a="1" and b="x y".
        final String queryParts[] = urlQuery.split("&");
        for (String queryPart : queryParts) {
            final String pairParts[] = queryPart.split("=");
            // Pairs without exactly one '=' are skipped: "flag" and "a=b=c" both fail, and so does
            // "k=", because split drops the trailing empty string.
            if (pairParts.length != 2) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    "The query key-pair format is invalid for query parameter " + queryPart,
                    false);
                continue;
            }
            final String key = pairParts[0];
            String value = pairParts[1];

            try {
                // Only values are decoded; keys are used exactly as written.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    ex,
                    "The given encoding is invalid for query parameter " + value,
                    false);
                continue;
            }

            // A repeated key keeps its last value.
            params.putString(key, value);
        }

        final String sdkAction = params.getString(PropellerSDKParam.SDK_ACTION.value());
        // A missing action is treated as fatal and finishes the activity with FAILED.
        if (TextUtils.isEmpty(sdkAction)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing protocol action",
                true);
            return false;
        }

        final PropellerSDKAction action = PropellerSDKAction.findByValue(sdkAction);
        if (action == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.WARN,
                "Encountered unknown protocol action: " + sdkAction,
                false);
            return false;
        }

        // Both spellings of interruptible go to the same handler.
        switch (action) {
            case LOGOUT:
                return handleProtocolActionLogout(params);
            case DISMISS:
                return handleProtocolActionDismiss(params);
            case RESPOND:
                return handleProtocolActionRespond(params);
            case FAILED:
                return handleProtocolActionFailed(params);
            case SET_USER_DETAIL:
                return handleProtocolActionSetUserDetail(params);
            case PLAY_SOUND:
                return handleProtocolActionPlaySound(params);
            case LOADED:
                return handleProtocolActionLoaded(params);
            case LOAD_UPDATE:
                return handleProtocolActionLoadUpdate(params);
            case READY:
                return handleProtocolActionReady(params);
            case WHITELIST:
                return handleProtocolActionWhitelist(params);
            case WEBSITE:
                return handleProtocolActionWebsite(params);
            case EMAIL:
                return handleProtocolActionEmail(params);
            case LOG:
                return handleProtocolActionLog(params);
            case CONFIGURATION:
                return handleProtocolActionConfiguration(params);
            case CREDENTIALS:
                return handleProtocolActionCredentials(params);
            case SOCIAL_LOGIN:
                return handleProtocolActionSocialLogin(params);
            case SOCIAL_INVITE:
                return handleProtocolActionSocialInvite(params);
            case SOCIAL_SHARE:
                return handleProtocolActionSocialShare(params);
            case INTERRUPTABLE:
            case INTERRUPTIBLE:
                return handleProtocolActionInterruptible(params);
            case MEMORY_DUMP:
                return handleProtocolActionMemoryDump(params);
            case CHALLENGE_COUNT:
                return handleProtocolActionChallengeCount(params);
            case RESULT_POST:
                return handleProtocolActionResultPost(params);
            case SPLASH:
                return handleProtocolActionSplash(params);
        }

        // Reached for enum constants that have no case above; it only warns.
        logMessage(
            PropellerSDKUtil.LogLevel.WARN,
            "Encountered unhandled protocol action: " + action.value(),
            false);
        return false;
    }

    /**
     * Removes all cookies, replaces the stored user details with an empty bundle, then finishes
     * with SUCCESS and passes the query parameters back to the caller.
     */
    private boolean handleProtocolActionLogout(Bundle parameters) {

        // Clear all existing cookies
        PropellerSDKCookieManager.removeAllCookies();
        PropellerSDKCookieManager.removeExpiredCookies();
        PropellerSDKCookieManager.removeSessionCookies();
        PropellerSDKCookieManager.sync();

        // Remove all stored user data
        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return false;
        }

        // Failure to clear the stored details finishes with FAILED instead.
        if (!propellerSdk.updateUserDetails(new Bundle())) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Unable to store user details",
                true);
            return false;
        }

        onPropellerSDKCompleted(
            new PropellerSDKResult(
                PropellerSDKResult.State.SUCCESS,
                parameters));

        return true;
    }

    /**
     * Dismiss and respond behave the same: each finishes with SUCCESS and returns the page's
     * parameters to the caller.
     */
    private boolean handleProtocolActionDismiss(Bundle parameters) {

        onPropellerSDKCompleted(
            new PropellerSDKResult(
                PropellerSDKResult.State.SUCCESS,
                parameters));

        return true;
    }

    private boolean handleProtocolActionRespond(Bundle parameters) {

        onPropellerSDKCompleted(
            new PropellerSDKResult(
                PropellerSDKResult.State.SUCCESS,
                parameters));

        return true;
    }

    /**
     * Finishes with FAILED, a fixed server-error message and the page's parameters.
     */
    private boolean handleProtocolActionFailed(Bundle parameters) {

        onPropellerSDKCompleted(
            new PropellerSDKResult(
                PropellerSDKResult.State.FAILED,
                "Propeller SDK server error",
                parameters));

        return true;
    }

    /**
     * Stores every parameter except the action key as user details.
     */
    private boolean handleProtocolActionSetUserDetail(Bundle parameters) {

        final Bundle userDetails = new Bundle(parameters);
        userDetails.remove(PropellerSDKParam.SDK_ACTION.value());

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return false;
        }

        if (!propellerSdk.updateUserDetails(userDetails)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Unable to store user details",
                true);
            return false;
        }

        // && means social login data is cleared only when no details remain; if that clear fails,
        // the action returns false.
        if (userDetails.isEmpty() &&
            !PropellerSDKStorage.storeSocialLoginData(this, null)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Unable to clear social login data",
                true);
            return false;
        }

        return true;
    }

    private boolean handleProtocolActionPlaySound(Bundle parameters) {

        // "click" plays the system click on the content view; "notify1" and "notify2" both play
        // the default notification ringtone; any other id returns false.
        final String soundId =
            parameters.getString(PropellerSDKParam.SOUND_ID.value());
        if (soundId == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.WARN,
                "Unable to play undefined sound ID",
                false);
            return false;
        }

        if (soundId.equals("click")) {
            mContentView.playSoundEffect(SoundEffectConstants.CLICK);
        } else if (soundId.equals("notify1") || soundId.equals("notify2")) {
            int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;

            // getRingtone can return null when no default notification sound is available.
            final Ringtone notificationRingtone =
                    RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(ringtoneType));
            if (notificationRingtone == null) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    "Unable to obtain the ringtone type: " + ringtoneType,
                    false);
                return false;
            }

            notificationRingtone.play();

        } else {
            logMessage(
                PropellerSDKUtil.LogLevel.WARN,
                "Unable to play unhandled sound ID: " + soundId,
                false);
            return false;
        }

        return true;
    }

    /**
     * Stops both loading timers first, so the timeout dialog cannot appear after content has
     * loaded. Width, height and scale stay 0 when absent; an unparsable value finishes with
     * FAILED.
     */
    private boolean handleProtocolActionLoaded(Bundle parameters) {

        mLoadingScreenTimer.stop();
        if (mLoadingScreenUpdateTimer != null) {
            mLoadingScreenUpdateTimer.stop();
        }

        int width = 0;
        int height = 0;
        float scale = 0;

        final String widthValue = parameters.getString(PropellerSDKParam.WIDTH.value());
        if (widthValue != null) {
            try {
                width = Integer.parseInt(widthValue);
            } catch (NumberFormatException ex) {
                logMessage(
                    PropellerSDKUtil.LogLevel.ERROR,
                    ex,
                    "Invalid content width value supplied by the server",
                    true);
                return false;
            }
        }

        final String heightValue = parameters.getString(PropellerSDKParam.HEIGHT.value());
        if (heightValue != null) {
            try {
                height = Integer.parseInt(heightValue);
            } catch (NumberFormatException ex) {
                logMessage(
                    PropellerSDKUtil.LogLevel.ERROR,
                    ex,
                    "Invalid content height value supplied by the server",
                    true);
                return false;
            }
        }

        final String scaleValue = parameters.getString(PropellerSDKParam.SCALE.value());
        if (scaleValue != null) {
            try {
                scale = Float.parseFloat(scaleValue);
            } catch (NumberFormatException ex) {
                logMessage(
                    PropellerSDKUtil.LogLevel.ERROR,
                    ex,
                    "Invalid content scale value supplied the server",
                    true);
                return false;
            }
        }

        // Update the resources to match the new content size
        if (mResources.updateResourceViews(this, width, height, scale)) {
            // Relayout happens only when updateResourceViews reports that it changed the views.
            mContentView.requestLayout();
        }

        // Clear any stored social login data
        PropellerSDKStorage.storeSocialLoginData(this, null);

        // The loading screen is hidden last, after sizing and clearing social data.
        mResources.hideLoadingScreen();

        return true;
    }

    /**
     * The first report reserves the still-empty part of the bar, e.g. 20% shown gives 80
     * remaining. Later reports map progress into it: with 80 remaining and 50% reported, 20 +
     * 80*50/100 = 60, used only if above the current value.
     */
    private boolean handleProtocolActionLoadUpdate(Bundle parameters) {

        final String amountloadedValue = parameters.getString(PropellerSDKParam.AMOUNT.value());

        logMessage(PropellerSDKUtil.LogLevel.DEBUG, "handleProtocolActionLoadUpdate: "
            + amountloadedValue,false);
        try {
            if (amountloadedValue != null) {
                float percentage = Float.parseFloat(amountloadedValue);
                // The float is truncated, so "49.9" counts as 49.
                mSdkActionPercentLoaded = (int) percentage;

                // The first report does not move the bar. It sets the push limit to 100, so the
                // next automatic push waits until mLoadPushTime, which rises 0.1 per tick from its
                // last reset, exceeds 100.
                if (mRemainingPercentToLoad == 0) {
                    mRemainingPercentToLoad = 100 - mPercentLoaded;
                    // Push the loading screen progress right away
                    mLoadPushTimeLimit = 100.0f;
                } else {
                    // The integer division rounds down: 80 * 33 / 100 gives 26.
                    int newValue =  100 - mRemainingPercentToLoad;
                    newValue += (mRemainingPercentToLoad * mSdkActionPercentLoaded) / 100;
                    if (newValue > mPercentLoaded) {
                        mPercentLoaded = newValue;
                        // Keeping the last value equal means loadingUpdate's next push can still
                        // add 1%.
                        mLastPercentLoaded = mPercentLoaded;
                    }
                }

                if (mPercentLoaded >= 100) {
                    mPercentLoaded = 100;
                }

                logMessage(PropellerSDKUtil.LogLevel.DEBUG, "mPercentLoaded = "
                    + mPercentLoaded,false);
            }
        } catch (NumberFormatException ex) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                ex,
                "Invalid content width value supplied by the server",
                true);
            return false;
        }

        return true;
    }

    /**
     * Enables the scrollbars hidden at setup and asks the SDK for dynamic data, returning that
     * request's result.
     */
    private boolean handleProtocolActionReady(Bundle parameters) {

        WebView webView = mResources.getWebView();

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return false;
        }

        return propellerSdk.requestDynamicData();
    }

    /**
     * Replaces the whole whitelist with the JSON array in the parameter. Invalid JSON leaves the
     * old list in place and finishes the activity.
     */
    private boolean handleProtocolActionWhitelist(Bundle parameters) {

        final String value = PropellerSDKParam.WHITELIST.value();
        final String whitelistString = parameters.getString(value);
        if (whitelistString == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected query parameter " + value,
                true);
            return false;
        }

        return parseWhitelist(whitelistString);
    }

    /**
     * Opens the URL in whatever external app handles ACTION_VIEW. A missing URL finishes with
     * FAILED.
     */
    private boolean handleProtocolActionWebsite(Bundle parameters) {

        boolean result = true;
        final String value = PropellerSDKParam.WEBSITE.value();
        String websiteURL = parameters.getString(value);
        if (websiteURL == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected query parameter " + value,
                true);
            result = false;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(websiteURL));
            startActivity(intent);
        }

        return result;
    }

    /**
     * Builds an email intent; every field is optional, and an empty target still sends an empty
     * recipient array.
     */
    private boolean handleProtocolActionEmail(Bundle parameters) {

        String emailTarget = parameters.getString(PropellerSDKParam.EMAIL_TARGET.value());
        String emailSubject = parameters.getString(PropellerSDKParam.EMAIL_SUBJECT.value());
        String emailBody = parameters.getString(PropellerSDKParam.EMAIL_BODY.value());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (TextUtils.isEmpty(emailTarget)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        } else {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailTarget});
        }

        if (!TextUtils.isEmpty(emailSubject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        }

        if (!TextUtils.isEmpty(emailBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        }

        // A chooser with no title lets the user pick the mail app.
        startActivity(Intent.createChooser(intent, null));

        return true;
    }

    /**
     * Writes the page's message to standard output; a missing message finishes the activity with
     * FAILED.
     */
    private boolean handleProtocolActionLog(Bundle parameters) {

        boolean result = true;

        String value = PropellerSDKParam.MESSAGE.value();
        String message = parameters.getString(value);
        if (message == null) {
            logMessage(PropellerSDKUtil.LogLevel.ERROR, "Missing expected query parameter " + value,
                    true);
            result = false;
        } else {
            System.out.println(message);
        }

        return result;
    }

    /**
     * Sends getConfiguration's JSON to the page function named by the callback parameter; a null
     * configuration calls it with no argument.
     */
    private boolean handleProtocolActionConfiguration(Bundle parameters) {

        String value = PropellerSDKParam.CALLBACK.value();
        String callback = parameters.getString(value);
        if (callback == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected query parameter " + value,
                true);
            return false;
        }

        return callJSFunction(callback, getConfiguration());
    }

    /**
     * Same pattern as configuration, but the argument comes from getCredentials.
     */
    private boolean handleProtocolActionCredentials(Bundle parameters) {

        String value = PropellerSDKParam.CALLBACK.value();
        String callback = parameters.getString(value);
        if (callback == null) {
            logMessage(PropellerSDKUtil.LogLevel.ERROR,
                    "Missing expected query parameter " + value,
                    true);
            return false;
        }

        return callJSFunction(callback, getCredentials());
    }

    /**
     * Only when the SDK reports social login support does the activity finish with SUCCESS, so the
     * host can handle login; otherwise it returns false and stays open.
     */
    private boolean handleProtocolActionSocialLogin(Bundle parameters) {

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return false;
        }

        if (!propellerSdk.hasSocialLogin()) {
            return false;
        }

        onPropellerSDKCompleted(
            new PropellerSDKResult(
                PropellerSDKResult.State.SUCCESS,
                parameters));

        return true;
    }

    private boolean handleProtocolActionSocialInvite(Bundle parameters) {

        return handleProtocolActionSocialPost(parameters, PropellerSDKSocialAction.INVITE);
    }

    private boolean handleProtocolActionSocialShare(Bundle parameters) {

        return handleProtocolActionSocialPost(parameters, PropellerSDKSocialAction.SHARE);
    }

    /**
     * If the SDK can present native UI for this action, the activity finishes with SUCCESS and the
     * host takes over. Otherwise the parameters feed an in-app PropellerSDKSocialPostDialog.
     */
    private boolean handleProtocolActionSocialPost(
        Bundle parameters, PropellerSDKSocialAction action) {

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return false;
        }

        boolean presentNativeUI;
        // Only INVITE and SHARE are post types; any other action finishes with FAILED.
        switch (action) {
            case INVITE:
                presentNativeUI = propellerSdk.hasSocialInvite();
                break;
            case SHARE:
                presentNativeUI = propellerSdk.hasSocialShare();
                break;
            default:
                logMessage(
                    PropellerSDKUtil.LogLevel.ERROR,
                    "Social action is not a 'post' type: " + action.value(),
                    true);
                return false;
        }

        if (presentNativeUI) {
            onPropellerSDKCompleted(
                new PropellerSDKResult(
                    PropellerSDKResult.State.SUCCESS,
                    parameters));

            return true;
        }

        // The map must be non-null and non-empty. Each text field defaults to "" when its key is
        // absent, and present values are cast to String.
        final Map<String, Object> socialPostDetail = PropellerSDKUtil.toMap(parameters);
        if (socialPostDetail == null) {
            PropellerSDKUtil.log(
                PropellerSDKUtil.LogLevel.ERROR,
                "Invalid social post details");
            return false;
        }

        if (socialPostDetail.isEmpty()) {
            PropellerSDKUtil.log(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing social post details");
            return false;
        }

        String key;

        String subject = "";
        key = PropellerSDKSocialParam.SUBJECT.value();
        if (socialPostDetail.containsKey(key)) {
            subject = (String) socialPostDetail.get(key);
        }

        String longMessage = "";
        key = PropellerSDKSocialParam.LONG_MESSAGE.value();
        if (socialPostDetail.containsKey(key)) {
            longMessage = (String) socialPostDetail.get(key);
        }

        String shortMessage = "";
        key = PropellerSDKSocialParam.SHORT_MESSAGE.value();
        if (socialPostDetail.containsKey(key)) {
            shortMessage = (String) socialPostDetail.get(key);
        }

        String linkURL = "";
        key = PropellerSDKSocialParam.LINK_URL.value();
        if (socialPostDetail.containsKey(key)) {
            linkURL = (String) socialPostDetail.get(key);
        }

        PropellerSDKSocialPostDialog propellerSDKSocialPostDialog =
            new PropellerSDKSocialPostDialog(
                this, action, subject, longMessage, shortMessage, linkURL);

        propellerSDKSocialPostDialog.show();

        return true;
    }

    /**
     * Sets the hardware-button flag from the enable parameter, which must pass isTrue or isFalse;
     * a missing or other value finishes with FAILED.
     */
    private boolean handleProtocolActionInterruptible(Bundle parameters) {

        final String value = PropellerSDKParam.ENABLE.value();
        final String enableString = parameters.getString(value);

        if (enableString == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected query parameter " + value,
                true);
            return false;
        }

        if (!PropellerSDKUtil.isFalse(enableString) && !PropellerSDKUtil.isTrue(enableString)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Invalid value for " + value + ": " + enableString,
                true);
            return false;
        }

        mHardwareButtonsEnabled = PropellerSDKUtil.isTrue(enableString);

        return true;
    }

    /**
     * The parameter must pass isTrue or isFalse, or the activity finishes with FAILED; true also
     * requests garbage collection during the dump.
     */
    private boolean handleProtocolActionMemoryDump(Bundle parameters) {

        final String value = PropellerSDKParam.REQUEST_GARBAGE_COLLECTION.value();
        final String memoryDumpString = parameters.getString(value);

        if (!PropellerSDKUtil.isFalse(memoryDumpString) &&
            !PropellerSDKUtil.isTrue(memoryDumpString)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Invalid value for " + value + ": " + memoryDumpString,
                true);
            return false;
        }

        final boolean requestGarbageCollection = PropellerSDKUtil.isTrue(memoryDumpString);

        PropellerSDKUtil.dumpMemoryInfo(requestGarbageCollection);

        return true;
    }

    /**
     * The my-turn parameter must be present and parse as an int; otherwise the activity finishes
     * with FAILED. The SDK check comes before parsing.
     */
    private boolean handleProtocolActionChallengeCount(Bundle parameters) {

        final String value = PropellerSDKParam.MY_TURN.value();

        final String challengeCountString = parameters.getString(value);
        if (challengeCountString == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Missing expected query parameter " + value,
                true);
            return false;
        }

        final PropellerSDK propellerSdk;
        if ((propellerSdk = PropellerSDK.instance()) == null) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "Propeller SDK instance is null",
                true);
            return false;
        }

        int challengeCount;
        try {
            challengeCount = Integer.parseInt(challengeCountString);
        } catch (NumberFormatException ex) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                ex,
                "Problem parsing the challenge count: " + challengeCountString,
                true);
            return false;
        }

        propellerSdk.setChallengeCounts(challengeCount);

        return true;
    }

    /**
     * Only a true status clears the stored last online match result; any other status leaves it
     * and still returns true.
     */
    private boolean handleProtocolActionResultPost(Bundle parameters) {

        final String value = PropellerSDKParam.STATUS.value();
        final String status = parameters.getString(value);
        if (!PropellerSDKUtil.isTrue(status)) {
            return true;
        }

        return PropellerSDKStorage.storeLastOnlineMatchResultData(this, null);
    }

    /**
     * Shows the loading screen again without restarting the loading timers.
     */
    private boolean handleProtocolActionSplash(Bundle parameters) {

        mResources.showLoadingScreen();

        return true;
    }

    //*********************************************************************************************
    // Utility Methods
    //*********************************************************************************************

    private boolean parseWhitelist(String whitelistString) {

        // Parse errors leave mWhitelist unchanged, because the list is cleared only after the JSON
        // array parses.
        JSONArray whitelist;
        try {
            whitelist = new JSONArray(whitelistString);
        } catch (JSONException ex) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                ex,
                "Problem parsing the whitelist " + whitelistString,
                true);
            return false;
        }

        final int whitelistLength = whitelist.length();
        Bundle whitelistItem;
        Iterator<?> whitelistItemKeys;
        String key;
        String value;
        // The old entries are dropped here, so an array whose items are all skipped leaves an
        // empty whitelist, and every later navigation is rejected.
        mWhitelist.clear();

        // Items that are not objects, keys that are empty or hold null, and values getString
        // cannot read are skipped with a warning; getString turns numbers and booleans into text.
        for (int index = 0; index < whitelistLength; index++) {
            JSONObject whitelistItemJSON;

            try {
                whitelistItemJSON = whitelist.getJSONObject(index);
            } catch (JSONException e) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    e,
                    "Problem parsing the whitelist item at index " + index,
                    false);
                continue;
            }

            whitelistItemKeys = whitelistItemJSON.keys();
            whitelistItem = new Bundle();

            while (whitelistItemKeys.hasNext()) {
                key = (String) whitelistItemKeys.next();
                if (TextUtils.isEmpty(key) || whitelistItemJSON.isNull(key)) {
                    logMessage(
                        PropellerSDKUtil.LogLevel.WARN,
                        "Problem parsing the whitelist item key at index " + index,
                        false);
                    continue;
                }

                try {
                    value = whitelistItemJSON.getString(key);
                } catch (JSONException ex) {
                    logMessage(
                        PropellerSDKUtil.LogLevel.WARN,
                        ex,
                        "Problem parsing the whitelist item value at index " + index,
                        false);
                    continue;
                }

                whitelistItem.putString(key, value);
            }

            // Objects with no usable keys are not added.
            if (whitelistItem.isEmpty()) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    "The whitelist item is empty at index " + index,
                    false);
                continue;
            }

            mWhitelist.add(whitelistItem);
        }

        return true;
    }

    /**
     * Returns the first entry whose regex matches the whole URL, as Pattern.matches requires.
     * Entries without a regex are skipped, and no match finishes the activity with FAILED.
     */
    private Bundle validateWhitelist(String url) {

        if (TextUtils.isEmpty(url)) {
            logMessage(
                PropellerSDKUtil.LogLevel.ERROR,
                "The URL to validate against the whitelist is undefined",
                true);
            return null;
        }

        final int whitelistLength = mWhitelist.size();
        Bundle whitelistItem;

        for (int i = 0; i < whitelistLength; i++) {
            whitelistItem = mWhitelist.get(i);
            final String regex = whitelistItem.getString("regex");
            if (regex == null) {
                logMessage(
                    PropellerSDKUtil.LogLevel.WARN,
                    "Undefined whitelist item encountered at index " + i,
                    false);
                continue;
            }
            // The regex is compiled again on every check; a whole match is needed, so a URL with
            // extra trailing text fails.
            if (Pattern.matches(regex, url)) {
                return whitelistItem;
            }
        }

        logMessage(
            PropellerSDKUtil.LogLevel.ERROR,
            "The URL to validate against the whitelist is invalid: " + url,
            true);
        return null;
    }

    /**
     * Convenience overloads start the depth at 1; the three-argument form adds 1 before passing it
     * to the logging helpers.
     */
    private void logMessage(
        PropellerSDKUtil.LogLevel level, String message, boolean complete) {

        logMessage(level, 1, null, message, complete);
    }

    private void logMessage(
        PropellerSDKUtil.LogLevel level, Exception exception, String message, boolean complete) {

        logMessage(level, 1, exception, message, complete);
    }

    private void logMessage(
        PropellerSDKUtil.LogLevel level, int depth, Exception exception, String message,
        boolean complete) {

        // With complete=true, the same message, formatted by getLogString, becomes the FAILED
        // result and the activity finishes.
        if (exception == null) {
            PropellerSDKUtil.log(level, message, depth + 1);
        } else {
            PropellerSDKUtil.log(level, exception, message, depth + 1);
        }

        if (complete) {
            onPropellerSDKCompleted(
                new PropellerSDKResult(
                    PropellerSDKResult.State.FAILED,
                    PropellerSDKUtil.getLogString(message, depth + 1)));
        }
    }

    /**
     * Runs on each update-timer tick. It adds 1% whenever the push time passes its limit and no
     * server progress arrived in between, and turns the spinner 15 degrees.
     */
    private  void loadingUpdate() {
        final float kLoadPushTimeIncrement = 0.1f;
        final float kLoadPushTimeIncrementIncrement = 0.01f;
        final float kLoadPushAmount = 15f;

        // With the starting limit of 0, the first tick pushes to 1%. As the limit grows by 0.01
        // per push, pushes slow down: past 0.1 they need two ticks, past 0.2 three.
        mLoadPushTime += kLoadPushTimeIncrement;

        TextView loadingTextView = mResources.getLoadingTextView();
        if (loadingTextView != null) {
            // If there is no increase in loading, we will force it
            if (mLoadPushTime > mLoadPushTimeLimit) {
                // We slowly increment the time in which there is no increase for the next
                // automatic increase in loading percentage (the "push")
                mLoadPushTimeLimit += kLoadPushTimeIncrementIncrement;
                mLoadPushTime = 0.0f;
                // A server update since the last push makes the values differ and skips this push,
                // so server progress takes priority over the automatic increase.
                if (mPercentLoaded == mLastPercentLoaded) {
                    mPercentLoaded = mPercentLoaded + 1;
                    // Until the page reports 100, automatic pushes stop at 99%.
                    if (mSdkActionPercentLoaded < 100 && mPercentLoaded >= 100) {
                        mPercentLoaded = 99;
                    }
                    mLastPercentLoaded = mPercentLoaded;
                }
            }
            // Clamp to 100 before display; the text is only updated when the loading text view
            // exists.
            if (mPercentLoaded >= 100) {
                mPercentLoaded = 100;
            }
            loadingTextView.setText(mPercentLoaded + "% ");
        }
        // The spinner turns every tick even without a text view, wrapping from 345 degrees back to
        // 0.
        mResources.rotateLoadingImageView(mSpinnerAngle);
        mSpinnerAngle += kLoadPushAmount;
        if (mSpinnerAngle >= 360) {
            mSpinnerAngle = 0;
        }
    }

    /**
     * Stops the WebView and asks whether to retry. Retry reloads with all parameters and restarts
     * the timers through loadWebView; Close or dismissal finishes the activity with FAILED.
     */
    private void timeoutLoadingScreen() {

        mResources.getWebView().stopLoading();

        // Prompt the user to retry loading or cancel the Activity
        AlertDialog.Builder builder = PropellerSDKUtil.createAlertDialogBuilder(PropellerSDKActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(LocalizedString.sharedInstance().localString(LocalizedStringEnum.LSE_Timeout));
        builder.setMessage(LocalizedString.sharedInstance().localString(LocalizedStringEnum.LSE_Network_Error));
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // A non-periodic reload keeps every current parameter and adds the reload action
                // for this request only.
                reloadWebView(false);
            }
        });
        builder.setNegativeButton(LocalizedString.sharedInstance().localString(LocalizedStringEnum.LSE_Close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logMessage(
                                PropellerSDKUtil.LogLevel.WARN,
                                "Loading cancelled due to network latency",
                                true);
                    }
                });
        builder.setCancelable(true);
        // Dismissing the dialog with back counts as cancelling the load.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                logMessage(
                        PropellerSDKUtil.LogLevel.WARN,
                        "Loading cancelled due to network latency",
                        true);
            }
        });
        builder.create().show();
    }
}
