/*
 * Adapts the Appnext API to MoPub's native custom event so that a single native ad can be
 * requested and delivered. loadNativeAd checks for a non-empty placement ID, builds an API
 * instance plus click and impression helpers, registers a result listener, then sends a one-ad
 * request built from the optional extras. Results arrive only through that listener. It turns the
 * first returned ad into an AppnextMoPubCustomNativeAd, precaching the ad's image URLs first when
 * it has any. It maps SDK error strings to NativeErrorCode values, and thrown exceptions are also
 * reported as failures.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.appnextsdk.API.a_2;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppnextMoPubCustomEventNative extends CustomEventNative {
    /**
     * Keys read from the server extras. Only the placement ID is required; each other value may be
     * absent or unparsable, and the request then falls back to the defaults set below.
     */
    private static final String PLACEMENT_ID_KEY = "AppnextPlacementId";
    private static final String POSTBACK_KEY = "AppnextPostback";
    private static final String CATEGORIES_KEY = "AppnextCategories";
    private static final String MAX_VIDEO_LEN_KEY = "AppnextMaxVideoLen";
    private static final String MIN_VIDEO_LEN_KEY = "AppnextMinVideoLen";
    private static final String CREATIVE_TYPE_KEY = "AppnextCreativeType";

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> extras) {
        try {
            // Validation runs before any SDK object is created, so a missing placement ID fails at
            // once with a configuration error.
            if (!extrasAreValid(extras)) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            final String placementID=extras.get(PLACEMENT_ID_KEY);

            final AppnextMoPubAPI api = new AppnextMoPubAPI(context, placementID);
            final NativeClickHandler nativeClickHandler = new NativeClickHandler(context);
            // The click handler and impression tracker are created once per load and passed to the
            // delivered ad, which registers its views with them.
            final ImpressionTracker impressionTracker = new ImpressionTracker(context);

            api.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> adsList) {
                    // The request below asks for a count of 1, so only the first element is used.
                    // A null list, an empty list or a null first entry is reported as no fill.
                    if (adsList == null || adsList.size() == 0) {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }
                    final AppnextAd appnextAd = adsList.get(0);
                    if (appnextAd == null) {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        return;
                    }
                    // The wide image is listed before the icon image. Either URL may be null, and
                    // a null URL is simply left out.
                    List<String> urlImages = new ArrayList<String>();
                    String wideImage = appnextAd.getWideImageURL();
                    if (wideImage != null) {
                        urlImages.add(wideImage);
                    }
                    String imageUrl = appnextAd.getImageURL();
                    if (imageUrl != null) {
                        urlImages.add(imageUrl);
                    }
                    // With no image URLs there is nothing to precache, so the ad is delivered
                    // immediately, built the same way as in onImagesCached.
                    if (urlImages.size() == 0) {
                        a_2.av().P(appnextAd.getBannerID());
                        customEventNativeListener.onNativeAdLoaded(new AppnextMoPubCustomNativeAd(impressionTracker, nativeClickHandler, appnextAd, placementID, true));
                        return;
                    }
                    NativeImageHelper.preCacheImages(context, urlImages, new NativeImageHelper.ImageListener() {
                        @Override
                        public void onImagesCached() {
                            a_2.av().P(appnextAd.getBannerID());
                            customEventNativeListener.onNativeAdLoaded(new AppnextMoPubCustomNativeAd(impressionTracker, nativeClickHandler, appnextAd, placementID, true));
                        }

                        @Override
                        public void onImagesFailedToCache(NativeErrorCode errorCode) {
                            // A caching failure fails the whole load even though the ad data
                            // itself arrived.
                            customEventNativeListener.onNativeAdFailed(errorCode);
                        }
                    });
                }

                @Override
                public void onError(String s) {
                    // Messages are matched by exact text. Any other wording, such as a different
                    // capitalisation, falls through to UNSPECIFIED.
                    switch (s) {
                        case "No ads":
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        case "No internet connection":
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            break;
                        case "Failed parsing response":
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
                            break;
                        default:
                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                    }
                }
            });

            api.setOnAdOpenedListener(new AppnextAPI.OnAdOpened() {
                @Override
                public void storeOpened() {

                }

                @Override
                public void onError(String s) {

                }
            });

            // The creative type is optional. Any exception from setting it is swallowed so that
            // the load continues.
            try {
                api.setCreativeType(extras.get(CREATIVE_TYPE_KEY));
            } catch (Throwable err) {
            }

            // parseInt throws on a missing key or non-numeric text, which leaves 0. For example,
            // "30" gives 30, while "abc" or null gives 0. The maximum below works the same way.
            int minVideoLength = 0;
            try {
                minVideoLength = Integer.parseInt(extras.get(MIN_VIDEO_LEN_KEY));
            } catch (Throwable err) {
            }

            int maxVideoLength = 0;
            try {
                maxVideoLength = Integer.parseInt(extras.get(MAX_VIDEO_LEN_KEY));
            } catch (Throwable err) {
            }

            // Category and postback are passed exactly as found in extras and may be null.
            AppnextAdRequest adRequest = new AppnextAdRequest();
            adRequest.setCategory(extras.get(CATEGORIES_KEY))
                    .setPostback(extras.get(POSTBACK_KEY))
                    .setMinVideoLength(minVideoLength)
                    .setMaxVideoLength(maxVideoLength)
                    .setCount(1);
            // The outcome of this request is reported only through the listener registered above.
            api.loadAds(adRequest);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from any step above is treated as bad configuration;
            // every other Throwable becomes UNSPECIFIED.
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        } catch (Throwable err) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Only presence and non-zero length are checked, so a whitespace-only ID such as " " passes.
     */
    private boolean extrasAreValid(Map<String, String> extras) {
        final String placementID = extras.get(PLACEMENT_ID_KEY);
        return (placementID != null && placementID.length() > 0);
    }
}
