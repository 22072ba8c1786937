/*
 * Shows a full-screen translucent dialog hosting a JavaScript-enabled WebView that loads the given
 * URL, with SGWebViewClient routing navigations to the listener. Callers talk to the page through
 * injectJavaScript, which runs javascript: URLs on the UI thread. getGameIds and getTemplate call
 * page functions, and getGameStatus answers a list of package names with an installed map passed
 * to paintGameTiles. Dismissing tears down and nulls the WebView, after which injections are
 * skipped, and then notifies the listener.
 */
package com.calvotor.sdk.agent.handler.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.calvotor.sdk.agent.listener.SGWebViewEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGDialog extends Dialog {

    private String url = null;
    private Activity activity = null;
    private SGWebViewEventListener webViewListener = null;
    private WebView mwebView = null;

    public SGDialog(Activity activity, SGWebViewEventListener webViewListener, String url) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.webViewListener = webViewListener;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareSGScreenDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void prepareSGScreenDialog() {

        // The WebView is created in onCreate, so mwebView stays null until the dialog is first
        // shown, and injections before then do nothing.
        mwebView = new WebView(activity);
        mwebView.setBackgroundColor(0x00000000);
        // The WebView stays hidden until SGWebViewClient.onPageFinished makes it visible, and its
        // transparent background lets the translucent theme show through.
        mwebView.setVisibility(View.INVISIBLE);
        mwebView.setWebViewClient(new SGWebViewClient(webViewListener));
        mwebView.getSettings().setJavaScriptEnabled(true);

        RelativeLayout mParent = new RelativeLayout(activity);
        mParent.addView(mwebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(mParent);

        mwebView.loadUrl(url);
        mwebView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // When the page has history, back goes back one page and consumes the key.
                // Otherwise the method returns false and the dialog's own back handling applies.
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mwebView.canGoBack()) {
                        mwebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                if (mwebView != null) {
                    // The steps run in order: stop loading, detach from the parent, destroy, then
                    // null the field so that injectJavaScript skips later calls.
                    mwebView.stopLoading();
                    ((ViewGroup) mwebView.getParent()).removeView(mwebView);
                    mwebView.destroy();
                    mwebView = null;
                }
                // This is called on every dismiss, even when the WebView was already released.
                webViewListener.onPageDismiss();
            }
        });
    }

    public void getGameIds() {
        injectJavaScript("getPackageNames()");
    }

    public void getTemplate() {
        injectJavaScript("getTemplateName()");
    }

    private void injectJavaScript(final String functionName) {

        // WebView calls must run on the UI thread, and callers of these public methods may be on
        // any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mwebView != null) {
                    mwebView.loadUrl("javascript:" + functionName);
                }
            }
        });
    }

    /**
     * Expects a JSON array of package names such as ["a.b","c.d"]. If only a.b is installed, the
     * page receives paintGameTiles({"a.b":1,"c.d":0}). Null or empty input paints nothing.
     */
    public void getGameStatus(String jsonStringofPackageIDList) {

        if (jsonStringofPackageIDList == null || jsonStringofPackageIDList.length() == 0) {
            return;
        }


        JSONObject packageStates = null;

        try {
            JSONArray jsoArray = new JSONArray(jsonStringofPackageIDList);
            packageStates = new JSONObject();
            for (int i = 0; i < jsoArray.length(); i++) {

                String packageID = jsoArray.getString(i);

                boolean appInstalled = false;

                try {


                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, and the catch below maps that to 0.
                    ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageID, 0);
                    if (appInfo == null) {
                        packageStates.put(packageID, 0);
                    } else {
                        packageStates.put(packageID, 1);
                    }


                } catch (PackageManager.NameNotFoundException e) {
                    if (appInstalled == false) {
                        packageStates.put(packageID, 0);
                    } else {
                        packageStates.put(packageID, 1);
                    }

                } catch (Throwable e) {
                    if (appInstalled == false) {
                        packageStates.put(packageID, 0);
                    } else {
                        packageStates.put(packageID, 1);
                    }
                    throw e;
                }
            }
        } catch (JSONException e) {
            // tiles are painted with the states collected so far
        } finally {
            // This runs even after a JSONException, so a partly filled map is still painted. If
            // the array itself failed to parse, packageStates is still null and nothing is
            // injected.
            if (packageStates != null) {
                injectJavaScript("paintGameTiles(" + packageStates.toString() + ")");
            }
        }
    }


}
