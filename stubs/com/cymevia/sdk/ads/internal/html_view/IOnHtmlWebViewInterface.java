// Stand-in for the ad SDK's (cymevia) bidder page listener.
package com.cymevia.sdk.ads.internal.html_view;

import com.cymevia.sdk.KPError;

public interface IOnHtmlWebViewInterface {
    void onBidResponse(String bidResponseStr);
    void onBidRequestError(KPError error);
    void onErrorReceived(String message);
    void onViewReady();
    void onFinishBidSession();
}
