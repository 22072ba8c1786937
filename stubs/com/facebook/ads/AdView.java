// Stand-in for Meta Audience Network (an ad service, not served): a banner view: a load answers with a banner (an error for an empty placement id).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(60, 90, 150));
        setTextColor(Color.WHITE);
    }

    public String getPlacementId() { return placementId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (placementId == null || placementId.isEmpty()) { listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill")); return; }
            setText("Ad " + placementId);
            listener.onAdLoaded(this);
        });
    }

    public void loadAdFromBid(String bidPayload) { loadAd(); }
    public boolean isAdInvalidated() { return destroyed; }
    public void destroy() { destroyed = true; }
}
