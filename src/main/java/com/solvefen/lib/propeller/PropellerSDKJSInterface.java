/*
 * Bridges a WebView's JavaScript messages to the activity: message() is exposed to page script and
 * hands each string to PropellerSDKActivity.handleProtocolAction on the UI thread.
 */
package com.solvefen.lib.propeller;

import android.webkit.JavascriptInterface;

/**
 * Handles receiving messages from WebView's JavaScript interface.
 */
@SuppressWarnings("unused")
final class PropellerSDKJSInterface {

    private PropellerSDKActivity mActivity;
    
    /* --- constructors --- */

    public PropellerSDKJSInterface(PropellerSDKActivity activity) {
        mActivity = activity;
    }

    /* --- JavaScript interface --- */

    @JavascriptInterface
    public void message(final String message) {
        // WebView invokes interface methods on a background thread, so the work is posted to the
        // UI thread.
        mActivity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    mActivity.handleProtocolAction(message);
                }
            }
        );
    }

}
