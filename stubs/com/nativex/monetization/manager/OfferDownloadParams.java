// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): what an offer download asks for.
package com.nativex.monetization.manager;

public class OfferDownloadParams {
    public final int startIndex, count;

    public OfferDownloadParams(int startIndex, int count) {
        this.startIndex = startIndex;
        this.count = count;
    }
}
