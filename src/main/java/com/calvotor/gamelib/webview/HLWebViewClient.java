package com.calvotor.gamelib.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Routes each navigation three ways: exit command closes, a foreign host goes to an external app,
 * and anything else loads in place.
 */
class HLWebViewClient extends WebViewClient{

	/**
	 * The exit command passed in from Unity.
	 * The WebView window will be closed if this string appears in one of the requested URLs.
	 */
	private final String m_exitCommand;
	private final String m_homeHost;
	private final String m_unityGameObjectName;

	HLWebViewClient(String exitCommand, String homeHost, String unityGameObjectName) {
		super();
		m_exitCommand = exitCommand;
		m_homeHost = homeHost;
		m_unityGameObjectName = unityGameObjectName;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String errorString = "Error (" + errorCode  + ") - " + description;
		Log.e("WebView", errorString);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e("WebView", "Loading URL - " + url);
		Uri uri = Uri.parse(url);

		// contains on a null m_exitCommand throws, so every caller must pass a non-null exit
		// command. The check runs before the host check, so an exit URL on any host still closes.
		if(url.contains(m_exitCommand)) {
			// The activity is finished before Unity is told; the message payload is only the URL
			// path, so its query is dropped.
			HLWebViewActivity.GetActivity().finish();
			UnityPlayer.UnitySendMessage( m_unityGameObjectName, "WebViewClosed", uri.getPath() );
		}
		// Check that the target URL is the same host as the initial URL - if it's not fire an external URL to a native browser
		else if (m_homeHost != null && !m_homeHost.equalsIgnoreCase(uri.getHost())) {
			Log.e("WebView", "External URL blocked (host = " + m_homeHost + ") (url = " + url + ")");

			Context context = view.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
			} catch (ActivityNotFoundException e) {
				Log.e("WebView", "No app can open URL - " + url);
			}
		}
		else {
			view.loadUrl(url);
		}

		// Always true: every branch has already handled the URL itself.
		return true;
	}

	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
