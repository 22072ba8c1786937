// Stand-in for Meta Audience Network (an ad service, not served): the in-stream view's controller
// listener: a loaded ad's view goes into the in-stream view (with the debug overlay, toggled by a
// long press, in a debuggable app), and the ad's events go to the app's listener.
package com.facebook.ads;

import android.view.View;

import com.facebook.ads.internal.adapters.f;
import com.facebook.ads.internal.view.c.c;

class InstreamVideoAdView$1 implements f.Listener {
    final InstreamVideoAdView this$0;

    InstreamVideoAdView$1(InstreamVideoAdView owner) { this$0 = owner; }

    @Override public void onLoaded(View adView) {
        InstreamVideoAdView.access$7600(this$0, true);
        this$0.removeAllViews();
        this$0.addView(adView);
        View overlay = InstreamVideoAdView.access$7300(this$0, adView);
        if (com.facebook.ads.internal.r.a.b(InstreamVideoAdView.access$7900(this$0))) {
            c container = InstreamVideoAdView.access$7500(this$0, new c());
            overlay.getOverlay().add(container);
            overlay.setOnLongClickListener(new InstreamVideoAdView$1$1(this));
        }
        InstreamVideoAdListener listener = InstreamVideoAdView.access$7400(this$0);
        if (listener != null) listener.onAdLoaded(this$0);
    }

    @Override public void onImpression() {
        InstreamVideoAdListener listener = InstreamVideoAdView.access$7400(this$0);
        if (listener != null) listener.onLoggingImpression(this$0);
    }

    @Override public void onClicked() {
        InstreamVideoAdListener listener = InstreamVideoAdView.access$7400(this$0);
        if (listener != null) listener.onAdClicked(this$0);
    }

    @Override public void onVideoComplete() {
        InstreamVideoAdListener listener = InstreamVideoAdView.access$7400(this$0);
        if (listener != null) listener.onAdVideoComplete(this$0);
    }

    @Override public void onError(AdError error) {
        InstreamVideoAdListener listener = InstreamVideoAdView.access$7400(this$0);
        if (listener != null) listener.onError(this$0, error);
    }
}
