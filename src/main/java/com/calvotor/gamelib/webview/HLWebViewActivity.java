/*
 * Shows a full-screen WebView that loads either raw HTML against a base URL or a URL sent with
 * headers queued through AddHeaderPair. onCreate reads the intent extras and then builds the
 * WebView in a runnable, attaching an HLWebViewClient that gets the exit command, home host and
 * Unity object name. The static s_activity and s_headerMap are shared by every instance, so
 * headers must be queued before the activity starts, and they are emptied again in onDestroy. Back
 * steps through the web history before it closes the activity.
 */
package com.calvotor.gamelib.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.calvotor.gamelib.R;

import java.util.HashMap;
import java.util.Map;

public class HLWebViewActivity extends Activity {

	private WebView   m_webView = null;
	private FrameLayout m_layout  = null;
	/**
	 * Static so the client can finish this activity; it points at the most recently created
	 * instance and is cleared when that instance is destroyed.
	 */
	private static Activity s_activity = null;
	private static Map<String, String> s_headerMap = new HashMap<String, String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is set before anything else so that the runnable and HLWebViewClient, through
		// GetActivity, reach this instance.
		s_activity = this;
		super.onCreate(savedInstanceState);

		Bundle bundle = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getIntent());
		final String url = bundle.getString("url");
		final String html = bundle.getString("html");
		final String baseUrl = bundle.getString("baseUrl");
		final String exitCommand = bundle.getString("exitCommand");
		boolean isExternalAllowed = bundle.getBoolean("allowExternal");
		// A null homeHost turns off the client's host check. OpenWithHTML always passes
		// allowExternal as true, so an absent url is never parsed here.
		final String homeHost = isExternalAllowed ? null : Uri.parse(url).getHost();
		final String unityGameObject = bundle.getString("unityGameObject");
		// Create a UI thread runnable that will create a WebView and load the specified URL.
		// Note, how the runnable accesses this instance of the activity. (HLWebViewActivity.this)
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				Context context = s_activity.getApplicationContext();

				m_webView = new WebView(HLWebViewActivity.s_activity);
				m_webView.setWebChromeClient( new WebChromeClient() );
				/**
				 * We are passing the exit URL key through so if it is matched when
				 * loading a url the window can be closed.
				 */
				m_webView.setWebViewClient(new HLWebViewClient(exitCommand, homeHost, unityGameObject));
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				m_webView.getSettings().setDomStorageEnabled(true);
				m_webView.setBackgroundColor(ContextCompat.getColor(context, R.color.webview_background));

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					DisplayMetrics dm = HLWebViewActivity.this.getResources().getDisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// With a density of 2.0, padding is 132 and boxHeight is 166, which
					// setInitialScale takes as a 166 percent zoom.
					int padding = (int) (dm.density * 66.0F);
					int boxHeight = padding + 34;

					m_webView.setInitialScale(boxHeight);
				}

				// Create a layout 'shim' for containing the WebView.
				m_layout = new FrameLayout(HLWebViewActivity.s_activity);
				// addContentView puts the layout on top of the window content, since no
				// setContentView call is made.
				HLWebViewActivity.s_activity.addContentView(m_layout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT));
				
				m_layout.addView(m_webView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT));

				// When html is present it takes priority, and url and the queued headers are
				// ignored; baseUrl resolves relative links in the HTML.
				if (html != null) {
					m_webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
				} else {
					// The headers go only with this first request; later navigations made through
					// the client's loadUrl(url) send none.
					m_webView.loadUrl(url, s_headerMap);
				}

			}
		};

		// Create the WebView on the UI thread
		runOnUiThread(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a late destroy of an older instance from clearing the reference to a
		// newer one.
		if (s_activity == this) {
			s_activity = null;
		}
		// Because this clears the headers, they must be queued again before each new open.
		s_headerMap.clear();
	}
	
	@Override
	public void onBackPressed() {
		// runOnUiThread, when called from onCreate on the main thread, runs the runnable at once,
		// so m_webView exists by the time back can be pressed.
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public static void AddHeaderPair(String key, String value){
		s_headerMap.put(key, value);
	}

	public static Activity GetActivity(){
		return s_activity;
	}

	private void clearCookies(){
		// Lollipop and later remove cookies asynchronously and then flush; older versions wrap the
		// removal in a CookieSyncManager sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(s_activity.getApplicationContext());
			cookieSyncManager.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
		}

		if (m_webView != null) {
			m_webView.clearCache(true);
			m_webView.clearHistory();
		}
	}

	/**
	 * Logs each call and returns an empty Bundle for a null intent; otherwise it returns the
	 * intent's extras.
	 */
	public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
		if (intent == null) {
			return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
		}
		return intent.getExtras();
	}
}
