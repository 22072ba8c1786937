// Stand-in for Google Mobile Ads before version 20 (the API that ironSource's AdMob adapter calls; an ad service, not served): the adapters' init states.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
