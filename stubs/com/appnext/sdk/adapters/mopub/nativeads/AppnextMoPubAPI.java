// Stand-in for Appnext's MoPub adapter helpers (an ad service, not served): the Appnext API as the MoPub adapter uses it.
package com.appnext.sdk.adapters.mopub.nativeads;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAPI;

public class AppnextMoPubAPI extends AppnextAPI {
    public AppnextMoPubAPI(Context context, String placementId) { super(context, placementId); }
}
