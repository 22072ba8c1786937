// Stand-in for Meta Audience Network (an ad service, not served): the in-stream video adapter (an obfuscated internal): a() loads (or restores a saved ad) and
// answers with the ad's view, a coloured placeholder; e() plays it (impression, then complete).
package com.facebook.ads.internal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.internal.b.a;

import java.util.EnumSet;

public class f extends n {
    public interface Listener {
        void onLoaded(View adView);
        void onImpression();
        void onClicked();
        void onVideoComplete();
        void onError(AdError error);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String placementId;

    public void a(Context context, Listener listener, a request, Bundle saved, EnumSet<?> cacheFlags) {
        this.listener = listener;
        placementId = saved != null ? saved.getString("placementId") : request.placementId;
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            TextView video = new TextView(context);
            video.setText("In-stream video " + placementId);
            video.setTextColor(Color.WHITE);
            video.setBackgroundColor(Color.rgb(30, 30, 30));
            video.setGravity(Gravity.CENTER);
            video.setOnClickListener(v -> listener.onClicked());
            listener.onLoaded(video);
        });
    }

    public void e() {
        main.post(() -> {
            listener.onImpression();
            listener.onVideoComplete();
        });
    }

    @Override public Bundle g() {
        Bundle state = new Bundle();
        state.putString("placementId", placementId);
        return state;
    }
}
