// Stand-in for the ad SDK's (cymevia) RTB bidder page (a JavaScript WebView in the SDK): the page's
// address comes from the server's init answer; a bid request asks that address for an OpenRTB answer.
package com.cymevia.sdk.ads.internal.html_view;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.KPError;
import com.cymevia.sdk.ads.AdType;
import com.cymevia.sdk.server.APIManager;
import com.cymevia.sdk.server.StreamToStringConverter;

import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlViewWrapper {
    public boolean webViewInitialized = true;
    private final APIManager apiManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IOnHtmlWebViewInterface listener;
    private String pageUrl;

    public HtmlViewWrapper(Context context, APIManager apiManager, boolean isLocal) {
        this.apiManager = apiManager;
    }

    public void setHtmlWebViewListener(IOnHtmlWebViewInterface listener) { this.listener = listener; }

    public void loadHtml(String url) {
        pageUrl = url;
        main.post(() -> {
            if (listener == null) return;
            if (url == null || url.isEmpty()) listener.onErrorReceived("No bidder page");
            else listener.onViewReady();
        });
    }

    public void requestBid(AdType adType) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                String type = adType.name().toLowerCase();
                String url = Uri.parse(pageUrl).buildUpon().appendQueryParameter("ad_type", type)
                        .appendQueryParameter("signal", apiManager.getSignalData(type)).build().toString();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                int code = conn.getResponseCode();
                String body = code == 200 ? StreamToStringConverter.readStream(conn.getInputStream(), null, false) : null;
                conn.disconnect();
                main.post(() -> {
                    if (body != null) listener.onBidResponse(body);
                    else listener.onBidRequestError(new KPError(KPError.NO_FILL, "No bid: " + code));
                });
            } catch (Exception e) {
                main.post(() -> listener.onBidRequestError(new KPError(KPError.NETWORK_ERROR, String.valueOf(e.getMessage()))));
            }
        });
    }

    public void confirmWin(double nextHighestPrice) {
        KPLogger.d("HtmlViewWrapper", "win, next price " + nextHighestPrice);
        main.post(() -> listener.onFinishBidSession());
    }

    public void confirmLoss(double winningPrice, int lostReason) {
        KPLogger.d("HtmlViewWrapper", "loss to " + winningPrice + ", reason " + lostReason);
        main.post(() -> listener.onFinishBidSession());
    }

    public void destroy() { webViewInitialized = false; }
}
