// Stand-in for Meta Audience Network (an ad service, not served): an ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
    void loadAd();
    void destroy();
    boolean isAdInvalidated();
    void loadAdFromBid(String bidPayload);
}
