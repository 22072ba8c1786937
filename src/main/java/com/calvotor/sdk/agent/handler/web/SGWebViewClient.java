/*
 * Routes WebView navigations and page lifecycle events for SGDialog. shouldOverrideUrlLoading
 * tests each URL against a fixed sequence of markers. The first match calls a listener method,
 * launches another app, opens the store or a video, or logs events through SGAgent, and any match
 * stops the WebView from loading that URL. onReceivedError and onPageFinished share the onError
 * flag, so a failed page does not report onLoadComplete. A static ProgressDialog shared by all
 * instances is shown by createProgressDialog and cleared when any page finishes.
 */
package com.calvotor.sdk.agent.handler.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGWebViewEventListener;
import com.calvotor.sdk.util.SGLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGWebViewClient extends WebViewClient {

    private static final String TAG         = "SG_WEBVIEW_CLIENT : ";

    private SGWebViewEventListener webViewListener = null;
    /**
     * onReceivedError sets this flag and every onPageFinished clears it, so it covers one load at
     * a time.
     */
    private boolean onError = false;

    private static ProgressDialog progressDialog = null;

    /**
     * SGWebViewClient Constructor
     */
    public SGWebViewClient(SGWebViewEventListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This makes the WebView that SGDialog hid visible once any page finishes, including an
        // error page.
        view.setVisibility(View.VISIBLE);
        dismissProgressDialog();
        // onLoadComplete fires only if no error was reported during this load, and the flag is
        // then reset for the next load.
        if (!onError && webViewListener != null) {
            webViewListener.onLoadComplete(url);
        }
        onError = false;
    }

    public static void createProgressDialog(Context context) {
        // This replaces the static reference. The next onPageFinished of any client, or an
        // explicit dismissProgressDialog call, closes the dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading");
        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so the back key cannot close it; only
        // dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onError = true;
        SGLog.logDebug(TAG, "Failed loading " + failingUrl + ",Error " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The checks run in order and the first match wins, so longer markers come first:
        // "/cancel/optout" and "/cancel/notoptout" both contain "/cancel" and must be tested
        // before it. The first seven branches need a listener; without one, the URL falls through
        // to the later checks.
        boolean urlHandled = false;

        if (Uri.parse(url).toString().contains("/login/optout") && webViewListener != null) {
            webViewListener.handleLoginAndOptOut();
            urlHandled = true;
        } else if (Uri.parse(url).toString().contains("/login/notoptout") && webViewListener != null) {
            webViewListener.handleLoginAndNoOptOut();
            urlHandled = true;
        } else if (Uri.parse(url).toString().contains("/cancel/optout") && webViewListener != null) {
            webViewListener.handleCancelAndOptOut();
            urlHandled = true;
        } else if (Uri.parse(url).toString().contains("/cancel/notoptout") && webViewListener != null) {
            webViewListener.handleCancelAndNoOptOut();
            urlHandled = true;
        } else if (Uri.parse(url).toString().contains("/logout") && webViewListener != null) {
            webViewListener.handleLogout();
            urlHandled = true;
        } else if (Uri.parse(url).toString().contains("/cancel") && webViewListener != null) {
            webViewListener.handleCancel();
            urlHandled = true;
        } else if (Uri.parse(url).toString().contains("segagameids") && webViewListener != null) {

            // "segagameids" is 11 characters, so index+12 skips it and one separator after it. For
            // example, a decoded tail segagameids=["a.b"] passes ["a.b"] to onFetchGameIds.
            // lastIndexOf picks the last occurrence.
            String decodedURL = Uri.decode(url);
            int index  = decodedURL.lastIndexOf("segagameids");

            String jsonGameIDs = null;
            try {
                jsonGameIDs = decodedURL.substring(index+12);
                webViewListener.onFetchGameIds(jsonGameIDs);
            }catch(Exception e){
                // malformed game id payloads are ignored
            }

            urlHandled = true;
        }else if (Uri.parse(url).toString().contains("segagameurl")) {

            String decodedURL = Uri.decode(url);
            // The same offset applies here, and the rest of the URL is a package name.
            // getLaunchIntentForPackage returns null for an unknown package, so addFlags throws
            // NullPointerException, which the generic catch logs.
            int index  = decodedURL.lastIndexOf("segagameurl");
            String launchPackageName = null;
            try {
                 launchPackageName = decodedURL.substring(index+12);
                Intent pLaunch = view.getContext().getPackageManager().getLaunchIntentForPackage(launchPackageName);
                // FLAG_ACTIVITY_NEW_TASK is needed when the WebView's context is not an Activity.
                pLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(pLaunch);
            } catch (ActivityNotFoundException e) {
                SGLog.logDebug(TAG, "Failed to launch app " + launchPackageName);
            } catch (Exception e) {
                SGLog.logDebug(TAG, "Failed to launch app " + launchPackageName);
            }
            urlHandled = true;
        }else if (Uri.parse(url).toString().contains("play.google.com")) {


            String decodedURL = Uri.decode(url);
            int index = decodedURL.lastIndexOf("details?");


            try {
                Intent market = new Intent(Intent.ACTION_VIEW, index >= 0 ? Uri.parse("market://" + decodedURL.substring(index)) : Uri.parse(url));
                market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                view.getContext().startActivity(market);
            } catch (ActivityNotFoundException e) {
                SGLog.logDebug(TAG, "Failed to launch play store app " + decodedURL);
            } catch (Exception e) {
                SGLog.logDebug(TAG, "Failed to launch play store app " + decodedURL);
            }
            urlHandled = true;
        }else if (Uri.parse(url).toString().contains("SG_EVENTS")) {


            String decodedURL = Uri.decode(url);
            int index = decodedURL.lastIndexOf("SG_EVENTS");

            try {
                // "SG_EVENTS" is 9 characters, so index+10 skips one separator. For example,
                // [{"event":"open","value":"1"}] logs SG_MG_open with the value "1". A malformed
                // item stops the loop, and events already logged stay logged.
                JSONArray systemEvents = new JSONArray(decodedURL.substring(index+10));
                for(int iterator = 0; iterator < systemEvents.length(); iterator++) {
                    JSONObject systemEventJSONObject  = systemEvents.getJSONObject(iterator);
                    String eventName = systemEventJSONObject.optString("event");
                    eventName = "SG_MG_" + eventName;
                    SGAgent.logEvent(eventName, systemEventJSONObject.optString("value"));
                }

            } catch (JSONException e) {
                SGLog.logDebug(TAG, "Failed to process more games log events");

            } catch (Exception e) {
                SGLog.logDebug(TAG, "Failed to process more games log events");
            }
            urlHandled = true;
        }else if (Uri.parse(url).toString().contains("SG_EVENT_VIDEO")) {


            // "SG_EVENT_VIDEO" does not contain "SG_EVENTS", so such URLs reach this branch. The
            // marker is 14 characters, so index+15 skips one separator, and the rest is the video
            // URI.
            String decodedURL = Uri.decode(url);

            try {
                int index = decodedURL.lastIndexOf("SG_EVENT_VIDEO");
                String msg = decodedURL.substring(index + 15);

                Intent launchVideo = new Intent(Intent.ACTION_VIEW);
                launchVideo.setData(Uri.parse(msg));
                view.getContext().startActivity(launchVideo);
            } catch (ActivityNotFoundException e) {
                SGLog.logDebug(TAG, "Failed to play more games video");

            } catch (Exception e) {
                SGLog.logDebug(TAG, "Failed to play more games video");
            }
            urlHandled = true;
        }
        // Returning true tells the WebView that the URL was handled and must not be loaded; false
        // lets it navigate normally.
        return urlHandled;
    }
}
