/*
 * Bridges Google Mobile Ads mediation requests for banner, interstitial and rewarded ads to the
 * Dorlebex SDK. initialize reports success at once, and each load first requires an Activity
 * context. If the SDK is not yet initialized, the load reads the AppID and Token from a JSON
 * string in the ad's server parameters and initializes the SDK, then loads only from the success
 * callback. Each load builds a fresh lifecycle handler for its format, stores it in that format's
 * field, and either lets the handler load (banner) or hands it to the SDK's static load call
 * (interstitial and rewarded). SDK and init errors are turned into AdError values in the
 * "Dorlebex" domain.
 */
package com.dorlebex.mediation.admob.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.dorlebex.mediation.admob.DorlebexSDKInfo;
import com.dorlebex.mediation.admob.utils.BannerLifecycleHandler;
import com.dorlebex.mediation.admob.utils.InterstitialLifecycleHandler;
import com.dorlebex.mediation.admob.utils.RewardedLifecycleHandler;

import java.util.List;

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAd;
import net.dorlebex.sdk.Dorlebex;
import net.dorlebex.sdk.DorlebexError;
import net.dorlebex.sdk.DorlebexInitializationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdMob mediation adapter for Dorlebex. The SDK is not started in initialize(); it is initialized on
 * the first ad load, using that ad's server parameters.
 */
public class DorlebexAdMobAdapter extends Adapter {

    /**
     * Log tag for everything in this class except initialize, which logs under the runtime class's
     * simple name.
     */
    public static String TAG = "DorlebexAdMobAdapter";
    public static final String ERROR_DOMAIN = "Dorlebex";
    /**
     * Both keys are looked up inside the JSON text held under the "parameter" server parameter,
     * not directly in the Bundle.
     */
    private static final String PUBLISHER_ID_KEY = "AppID";
    private static final String TOKEN_KEY = "Token";



    /**
     * Each load of a format replaces that format's handler, so each field references only the most
     * recent load of its format.
     */
    BannerLifecycleHandler bannerLifecycleHandler;
    InterstitialLifecycleHandler interstitialLifecycleHandler;
    RewardedLifecycleHandler rewardedLifecycleHandler;

    /**
     * Every Dorlebex SDK error maps to code 0, the same code as init failures, so only the message
     * tells them apart.
     */
    public static AdError getAdError(DorlebexError error) {
        return new AdError(0, error.toString(), ERROR_DOMAIN);
    }

    /**
     * Code 1 is used only when the ad configuration's context is not an Activity, and no SDK call
     * is made in that case.
     */
    protected static AdError getNonActivityAdError() {
        return new AdError(1, "Request Ad with non Activity context", ERROR_DOMAIN);
    }

    /**
     * Code 100 keeps this error apart from the SDK and init errors (code 0) and the context error
     * (code 1).
     */
    public static AdError getNoAdOnShowError() {
        return new AdError(100, "Missing ad to show", ERROR_DOMAIN);
    }

    /**
     * Only the message is kept, so the code of the DorlebexError passed to onInitError, such as
     * 1000 for missing credentials, is dropped.
     */
    protected static AdError getSDKInitError(String message) {
        return new AdError(0,  message, ERROR_DOMAIN);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = Dorlebex.getSDKVersion();
        String[] splits = versionString.split("\\.");
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        } else {
            String message =
                    String.format("Unexpected SDK version format: %s.Returning 0.0.0 for SDK version.", versionString);
            Log.w(TAG, message);

            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public VersionInfo getVersionInfo() {
        String versionString = DorlebexSDKInfo.getMediationAdapterVersion();
        // A null adapter version becomes an empty array, so it takes the 0.0.0 branch instead of
        // failing in split.
        String[] splits = versionString == null ? new String[0] : versionString.split("\\.");
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        } else {
            String message =
                    String.format(
                            "Unexpected adapter version format: %s." + "Returning 0.0.0 for adapter version.",
                            versionString);
            Log.w(TAG, message);

            return new VersionInfo(0, 0, 0);
        }
    }

    /**
     * Expects the "parameter" server value to be JSON such as {"AppID":"a","Token":"t"}; either
     * key may be absent, and the SDK is initialized only when both are non-empty.
     */
    protected void initDorlebexSDK(
            Context context, MediationAdConfiguration mediationConfiguration,
            DorlebexInitializationListener completionHandler) {
        Bundle bundle = mediationConfiguration.getServerParameters();
        String param;
        if (bundle != null) {
            // A missing Bundle and a missing key both give "", which JSONObject rejects, so both
            // end in the 1000 error below.
            param = bundle.getString("parameter", "");
        }else{
            param = "";
        }
        String publisherId = null, publisherToken = null;
        try {
            // Malformed JSON is caught below, leaving both credentials null, so the request still
            // reaches completionHandler through the error branch.
            JSONObject jObj = new JSONObject(param);

            if (jObj.has(PUBLISHER_ID_KEY)) {
                publisherId = jObj.getString(PUBLISHER_ID_KEY);
            } else {
                Log.d(TAG, "Dorlebex | PublisherId parameter - " +
                        "Token AppID");
            }
                
            if (jObj.has(TOKEN_KEY)) {
                publisherToken = jObj.getString(TOKEN_KEY);
            } else {
                Log.d(TAG, "Dorlebex | PublisherToken parameter - " +
                        "Token error");
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Dorlebex | PublisherId parameter " +
                    "error");
        }

        // TextUtils.isEmpty treats null and "" alike, so a key that is absent, empty or unparsed
        // all fail this check.
        if (!(TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(publisherToken))) {
            // The extension is set before initialize, so the SDK is tagged as running under the
            // AdMob adapter from its first start.
            Dorlebex.setExtension("admob", DorlebexSDKInfo.getMediationAdapterVersion());
            Dorlebex.initialize(context, publisherId, publisherToken, completionHandler);
        }else{
            // This runs synchronously, so the caller's onFailure fires before initDorlebexSDK
            // returns.
            completionHandler.onInitError(
                new DorlebexError(1000, "Empty AppID and Token"));
        }
    }


    /**
     * The mediationConfigurations list is ignored; credentials come only from each ad's own
     * configuration when it loads.
     */
    @Override
    public void initialize(
            Context context,
            InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> mediationConfigurations) {
        Log.d(getClass().getSimpleName(), "initialized");
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(final MediationBannerAdConfiguration adConfiguration,
                             final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {

        Log.d(TAG, "loadBannerAd called");
        final Context context = adConfiguration.getContext();
        // Dorlebex loads need an Activity, so this fails before any SDK initialization is attempted.
        if (!(context instanceof Activity)) {
            callback.onFailure(getNonActivityAdError());
            return;
        }

        // Any load that finds the SDK uninitialized starts its own initDorlebexSDK call, and its load
        // then runs only from onInitSuccess.
        if (Dorlebex.isInitialized()) {
            loadBannerAd(callback, (Activity) context);
        } else {

            // The listener captures this request's callback and context, so an init started by
            // this load completes or fails this request alone.
            initDorlebexSDK(context, adConfiguration, new DorlebexInitializationListener() {
                @Override
                public void onInitSuccess() {
                    loadBannerAd(callback, (Activity) context);
                }

                @Override
                public void onInitError(DorlebexError error) {
                    // Init errors map to code 0 with only the SDK's message, as getSDKInitError
                    // describes.
                    AdError adError = getSDKInitError(error.getMessage());
                    callback.onFailure(adError);
                }
            });
        }
    }

    /**
     * Unlike the interstitial and rewarded paths, the banner handler receives the Activity itself
     * and starts the load through loadAd.
     */
    private void loadBannerAd(
                              final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback,
                             Activity activity) {

        bannerLifecycleHandler = new BannerLifecycleHandler(activity, callback);
        bannerLifecycleHandler.loadAd();
    }

    @Override
    public void loadInterstitialAd(
            final MediationInterstitialAdConfiguration adConfiguration,
            final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        Log.d(TAG, "loadInterstitialAd called");
        final Context context = adConfiguration.getContext();
        // Same Activity requirement as banners, checked before any initialization.
        if (!(context instanceof Activity)) {
            callback.onFailure(getNonActivityAdError());
            return;
        }

        // Same flow as loadBannerAd; only the handler type and the load call differ.
        if (Dorlebex.isInitialized()) {
            loadInterstitialAd(callback, (Activity) context);
        } else {
            initDorlebexSDK(context, adConfiguration, new DorlebexInitializationListener() {
                @Override
                public void onInitSuccess() {
                    loadInterstitialAd(callback,(Activity) context);
                }

                @Override
                public void onInitError(DorlebexError error) {
                    AdError adError = getSDKInitError(error.getMessage());
                    callback.onFailure(adError);
                }
            });
        }
        
    }

    private void loadInterstitialAd(
            final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback,
            Activity activity) {

        // The handler is built from the callback alone and handed to the SDK's static load
        // together with the Activity.
        interstitialLifecycleHandler = new InterstitialLifecycleHandler(callback);
        DorlebexInterstitialAd.load(activity, interstitialLifecycleHandler);
    }


    @Override
    public void loadRewardedAd(final MediationRewardedAdConfiguration adConfiguration,
                               final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        Log.d(TAG, "loadRewardedAd");
        final Context context = adConfiguration.getContext();
        
        // Same Activity requirement and error as the other formats.
        if (!(context instanceof Activity)) {
            callback.onFailure(getNonActivityAdError());
            return;
        }

        if (Dorlebex.isInitialized()) {
            loadRewardedAd(callback,(Activity)context);
        } else {

            // Same init-then-load flow as the other formats; on init failure the SDK message is
            // returned as code 0.
            initDorlebexSDK(context, adConfiguration, new DorlebexInitializationListener() {
                    @Override
                    public void onInitSuccess() {
                        loadRewardedAd(callback,(Activity)context);
                }

                @Override
                public void onInitError(DorlebexError error) {
                    AdError adError = getSDKInitError(error.getMessage());
                    callback.onFailure(adError);
                }
            });
            
        }
    }
    

    private void loadRewardedAd(final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback,
            Activity activity) {
        // The new handler replaces any earlier rewarded handler before the SDK load starts.
        rewardedLifecycleHandler = new RewardedLifecycleHandler(callback);
        DorlebexRewardedAd.load(activity, rewardedLifecycleHandler);

    }


}
