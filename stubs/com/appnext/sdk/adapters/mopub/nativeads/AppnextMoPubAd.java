// Stand-in for Appnext's MoPub adapter helpers (an ad service, not served): an ad's zone (the placement part of its banner id).
package com.appnext.sdk.adapters.mopub.nativeads;

import com.appnext.appnextsdk.API.AppnextAd;

public class AppnextMoPubAd {
    private final AppnextAd ad;

    public AppnextMoPubAd(AppnextAd ad) { this.ad = ad; }

    public String getZoneID() {
        String id = ad.getBannerID();
        int dash = id == null ? -1 : id.lastIndexOf('-');
        return dash < 0 ? String.valueOf(id) : id.substring(0, dash);
    }
}
