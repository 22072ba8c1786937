// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the web view of its non-reward ads: a link leaves for the browser.
package com.nativex.monetization.nonreward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NonRewardWebView extends WebView {
    protected int type;

    public NonRewardWebView(Context context) { super(context); _setWebViewClient(); }
    public NonRewardWebView(Context context, AttributeSet attrs) { super(context, attrs); _setWebViewClient(); }
    public NonRewardWebView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); _setWebViewClient(); }

    protected void _setWebViewClient() { setWebViewClient(new CustomWebViewClient()); }

    public static class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
    }
}
