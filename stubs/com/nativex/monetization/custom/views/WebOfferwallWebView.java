// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the web offerwall\'s page view; the page closes it with webview:dismissView and asks for help with webview:sendFeedback.
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;

public class WebOfferwallWebView extends WebView {
    private OnWebViewProgressChanged progressListener;
    private OnWebOfferwallEvent offerwallListener;

    public WebOfferwallWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int progress) {
                if (progressListener != null) progressListener.progressChanged(view, progress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (offerwallListener != null && url.startsWith("webview:dismissView")) offerwallListener.closeOfferwall();
                else if (offerwallListener != null && url.startsWith("webview:sendFeedback")) offerwallListener.sendFeedback();
                else return false;
                return true;
            }
        });
    }

    public void setOnProgressChangedListener(OnWebViewProgressChanged listener) { progressListener = listener; }
    public void setOnCloseOfferwall(OnWebOfferwallEvent listener) { offerwallListener = listener; }
    public void setOfferwallUrl(String url) { if (url != null) loadUrl(url); }
    public void onActivityResume() { onResume(); }
}
