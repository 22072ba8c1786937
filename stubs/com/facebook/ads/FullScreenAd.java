// Stand-in for Meta Audience Network (an ad service, not served): a full-screen ad: a load answers with an ad (an error for an empty placement id); a show plays its events at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    protected L listener;
    private boolean loaded, destroyed, shown;

    FullScreenAd(Context context, String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }
    public void setAdListener(L listener) { this.listener = listener; }
    public boolean isAdLoaded() { return loaded; }
    public boolean isAdInvalidated() { return destroyed || shown; }

    public void loadAd() {
        main.post(() -> {
            if (destroyed || listener == null) return;
            if (placementId == null || placementId.isEmpty()) { listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill")); return; }
            loaded = true;
            shown = false;
            listener.onAdLoaded(this);
        });
    }

    public void loadAdFromBid(String bidPayload) { loadAd(); }

    public boolean show() {
        if (!loaded || isAdInvalidated()) return false;
        shown = true;
        loaded = false;
        main.post(this::play);
        return true;
    }

    protected abstract void play();

    public void destroy() { destroyed = true; }
}
