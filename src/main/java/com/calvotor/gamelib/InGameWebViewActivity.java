package com.calvotor.gamelib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Hosts one page given by the static SetURL before launch; the close button and the back key share
 * the same back-or-close rule.
 */
public class InGameWebViewActivity extends Activity {

	private WebView webView;
	private Button close;

	private boolean disableBackBehaviour;

	/**
	 * Static, so SetURL must run before the activity starts; if it is never called, loadUrl
	 * receives null.
	 */
	private static String targetUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableBackBehaviour = false;

		setContentView(R.layout.ingame_webview);

		// Create web view to load website in
		webView = findViewById(R.id.InGameWebView);
		webView.loadUrl(targetUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		// Add a close button for closing the web view
		close = findViewById(R.id.button);
		// Add on click listener
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Go back in the history if possible, otherwise close the window
				if( webView.canGoBack() && !disableBackBehaviour) {
					webView.goBack();
				}else{
					// Reset before finishing so the flag never carries over to the next back
					// press.
					disableBackBehaviour = false;
					finish();
				}
			}
		});
	}

	private class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Once a thank-you page is reached, going back closes the window //
			if(url.contains( "thank-you-" )){
				// After this, back and close skip history and finish instead, so the user cannot
				// return to the page before the thank-you page.
				disableBackBehaviour = true;
			}
			// Returning true after loading manually keeps every link inside this WebView instead
			// of handing it to a browser.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A webView null check guards key events that arrive before onCreate has finished.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack() && !disableBackBehaviour)
			webView.goBack();
		else{
			if (keyCode == KeyEvent.KEYCODE_BACK)
				disableBackBehaviour = false;
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// Sets the URL to load
	public static void SetURL(String url) {
		targetUrl = url;
	}
}
