// Stand-in for the Appnext SDK (an ad service, not served): its ad API: a load answers with the placement's ads (an error for an empty placement id); a click opens the ad's store page.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class AppnextAPI {
    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);
        void onError(String error);
    }

    public interface OnAdOpened {
        void storeOpened();
        void onError(String error);
    }

    private final Context context;
    private final String placementId;
    private AppnextAdListener adListener;
    private OnAdOpened openedListener;
    private String creativeType = "managed";

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) { adListener = listener; }
    public void setOnAdOpenedListener(OnAdOpened listener) { openedListener = listener; }
    public void setCreativeType(String type) { if (type != null) creativeType = type; }

    /**
     * Builds request.count made-up ads on the main thread, with ids placementId-1, placementId-2
     * and so on; the real SDK fetches the placement's ads from the ad network's servers instead.
     */
    public void loadAds(AppnextAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (placementId == null || placementId.isEmpty()) { adListener.onError("No Ads"); return; }
            ArrayList<AppnextAd> ads = new ArrayList<>();
            for (int i = 1; i <= request.count; i++)
                ads.add(new AppnextAd(placementId + "-" + i, "Stand-in app " + i, "An app ad (" + creativeType + ")", null, null,
                        "4.5", "", "com.example.app" + i));
            adListener.onAdsLoaded(ads);
        });
    }

    /**
     * Only writes a log line; the real SDK reports the impression to the ad network.
     */
    public void adImpression(AppnextAd ad) { Log.d("Appnext", "impression " + ad.getBannerID()); }

    public void adClicked(AppnextAd ad) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getAdPackage()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (openedListener != null) openedListener.storeOpened();
    }

    public void finish() { adListener = null; }
}
