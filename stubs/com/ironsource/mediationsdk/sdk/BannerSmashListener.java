// Stand-in for ironSource's older mediation SDK (an ad service, not served): what an adapter tells it of a banner.
package com.ironsource.mediationsdk.sdk;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerSmashListener {
    void onBannerInitSuccess();
    void onBannerInitFailed(IronSourceError error);
    void onBannerAdLoaded(View view, FrameLayout.LayoutParams layoutParams);
    void onBannerAdLoadFailed(IronSourceError error);
    void onBannerAdClicked();
}
