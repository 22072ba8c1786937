// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): page load progress.
package com.nativex.monetization.listeners;

import android.webkit.WebView;

public interface OnWebViewProgressChanged {
    void progressChanged(WebView webView, int progress);
}
