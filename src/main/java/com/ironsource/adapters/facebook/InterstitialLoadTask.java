/*
 * Loads a Facebook interstitial for the config's placementId, replacing any ad already held for
 * it, and wires it to the listener the adapter keeps for that placement. Load outcomes arrive
 * through that listener; only setup problems are reported here to the given smash listener.
 */
package com.ironsource.adapters.facebook;

import android.text.TextUtils;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import org.json.JSONObject;

class InterstitialLoadTask implements Runnable {
    final FacebookAdapter adapter;
    final JSONObject config;
    final InterstitialSmashListener listener;

    InterstitialLoadTask(FacebookAdapter adapter, JSONObject config, InterstitialSmashListener listener) {
        this.adapter = adapter;
        this.config = config;
        this.listener = listener;
    }

    public void run() {
        try {
            String pid = this.config.optString("placementId");
            // A missing or empty placementId fails at once without touching the ad map.
            if (TextUtils.isEmpty(pid)) {
                this.listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("empty placementId"));
                return;
            }
            // The previous ad is destroyed before a new one is built, so at most one interstitial
            // per placement is held.
            if (this.adapter.getInterstitialAds().containsKey(pid)) {
                ((InterstitialAd) this.adapter.getInterstitialAds().get(pid)).destroy();
                this.adapter.getInterstitialAds().remove(pid);
            }
            InterstitialAd interstitialAd = new InterstitialAd(this.adapter.getContext(), pid);
            interstitialAd.setAdListener((InterstitialAdListener) this.adapter.getInterstitialListeners().get(pid));
            interstitialAd.loadAd();
            // Stored only after loadAd returns, so an exception during construction or load leaves
            // no ad stored for the placement.
            this.adapter.getInterstitialAds().put(pid, interstitialAd);
        } catch (Exception exception) {
            this.listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(exception.getLocalizedMessage()));
        }
    }
}
