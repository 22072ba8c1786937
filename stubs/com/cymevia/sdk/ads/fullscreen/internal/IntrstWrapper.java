// Stand-in for the ad SDK's (cymevia) full-screen ad player: a load takes the ad from the bid answer
// or asks the server's waterfall; a show plays the ad's events at once (shown, impression, reward
// for a rewarded ad, closed) to the listeners.
package com.cymevia.sdk.ads.fullscreen.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cymevia.general.structure.ContentData;
import com.cymevia.sdk.KPError;
import com.cymevia.sdk.ads.AdType;
import com.cymevia.sdk.ads.fullscreen.FullScreenAdManager.IOnInterstitialEventListener;
import com.cymevia.sdk.ads.fullscreen.FullScreenAdManager.IOnInterstitialRewardedEventListener;
import com.cymevia.sdk.omid.OMService;
import com.cymevia.sdk.server.APIManager;
import com.cymevia.sdk.server.APIResultCallback;
import com.cymevia.sdk.server.ResultData;

import java.util.ArrayList;
import java.util.List;

public class IntrstWrapper {
    private final String rtbResponse;
    private final APIManager apiManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PlacementHelper placementHelper = new PlacementHelper();
    private AdType adType = AdType.Interstitial;
    private boolean loading, loaded, showRequested, showing, closed;

    public IntrstWrapper(Activity activity, String instanceId, String rtbResponse, APIManager apiManager, OMService omService) {
        this.rtbResponse = rtbResponse;
        this.apiManager = apiManager;
    }

    public AdType getAdType() { return adType; }
    public void setAdType(AdType type) { adType = type; }
    public void setIsLocalRequest(boolean local) {}
    public PlacementHelper getPlacementHelper() { return placementHelper; }

    public boolean isInterstitialClosed() { return closed; }
    public boolean isInterstitialLoaded() { return loaded; }
    public boolean isInterstitialLoading() { return loading; }
    public boolean isInterstitialShowRequested() { return showRequested; }
    public boolean isInterstitialShowing() { return showing; }

    public void load(AdType type) {
        loading = true;
        if (rtbResponse != null && !rtbResponse.isEmpty()) {
            main.post(this::onLoaded);
            return;
        }
        apiManager.loadWaterfall(null, type.name().toLowerCase(), String.valueOf(type == AdType.Rewarded),
                new APIResultCallback<ContentData>() {
                    @Override public void onServerResult(ResultData<?> result) {
                        ContentData data = (ContentData) result.getData();
                        if (data != null && data.size() > 0) onLoaded();
                        else failLoad(new KPError(KPError.NO_FILL, "No offers"));
                    }

                    @Override public void onFailed(int responseCode) {
                        failLoad(new KPError(KPError.NETWORK_ERROR, "Network error"));
                    }
                });
    }

    private void onLoaded() {
        loading = false;
        loaded = true;
        for (IOnInterstitialEventListener l : placementHelper.listeners()) l.onAdLoaded();
    }

    private void failLoad(KPError error) {
        loading = false;
        closed = true;
        for (IOnInterstitialEventListener l : placementHelper.listeners()) l.onFailedToLoad(error);
    }

    public void show() {
        showRequested = true;
        main.post(() -> {
            if (!loaded || showing || closed) {
                for (IOnInterstitialEventListener l : placementHelper.listeners())
                    l.onAdFailedToShow(new KPError(KPError.SHOW_ERROR, "Show failed"));
                return;
            }
            showing = true;
            for (IOnInterstitialEventListener l : placementHelper.listeners()) { l.onAdShown(); l.onAdImpression(); }
            if (adType == AdType.Rewarded && placementHelper.rewarded != null) placementHelper.rewarded.onRewardReceived();
            showing = false;
            loaded = false;
            closed = true;
            for (IOnInterstitialEventListener l : placementHelper.listeners()) l.onClosed();
        });
    }

    public void destroy() {
        closed = true;
        loaded = false;
    }

    public static class PlacementHelper {
        private final List<IOnInterstitialEventListener> external = new ArrayList<>();
        private IOnInterstitialRewardedEventListener rewarded;

        synchronized List<IOnInterstitialEventListener> listeners() { return new ArrayList<>(external); }

        /** Adds the listener; with replace, the ones it replaces are handed back. */
        public synchronized List<IOnInterstitialEventListener> setExternalInterstitialListener(IOnInterstitialEventListener listener, boolean replace) {
            List<IOnInterstitialEventListener> old = new ArrayList<>();
            if (replace) { old.addAll(external); external.clear(); }
            if (listener != null) external.add(listener);
            return old;
        }

        public void setExternalRewardedListener(IOnInterstitialRewardedEventListener listener) { rewarded = listener; }
    }
}
