// Stand-in for Google Mobile Ads (the mediation host of ad adapters, not served): a loaded banner.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
