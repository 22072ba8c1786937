package com.nativex.monetization.nonreward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.util.SupportMailData;

import java.util.Map;

/**
 * Implementation of NonRewardWebView, for interstitial use.
 */
public class Interstitial extends NonRewardWebView {
	/**
	 * Called when the page asks to dismiss; destroy() clears it.
	 */
	private OnDismiss listener = null;
	private OnProceed onProceedListener = null;
	/**
	 * Off by default, so no SDK result events are reported unless the caller enables them.
	 */
	private boolean processSDKEvents = false;
	/**
	 * Zero means transparent; see makeTransparent.
	 */
	private int backgroundColor = 0;
		
	/**
	 * Creates a new Interstitial with default backgroud color (transparent).
	 */
	public Interstitial(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Creates a new Interstitial with specified backgroud color.
	 */
	public Interstitial(Context context, int backgroundColor) {
		super(context);
		this.backgroundColor = backgroundColor;
		init();
	}

	public Interstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Interstitial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Tags this view with the interstitial type code so results reported for it carry that
		// type.
		this.type = SDKResult.TYPE_INTERSTITIAL;
		makeTransparent();
	}
	
	/**
	 * Sets the background color of the web view
	 * @param backgroundColor
	 */
	public void setInterstitialBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor; 
	}

	/**
	 * Using this setter to enable or disable sdk events e.g. userLeavesApp
	 * 
	 * @param processSDKEvents true to enable the processing of sdk events, false to ignore them
	 */
	public void setProcessSDKEvents(boolean processSDKEvents) {
		this.processSDKEvents = processSDKEvents;
	}
	
	/**
	 * Makes the Interstitial WebView transparent if a background color wasn't set with setInterstitialBackgroundColor 
	 */
	private void makeTransparent() {
		// Zero means no color was set, so an explicitly set fully transparent black (0) is handled
		// the same as unset.
		if (this.backgroundColor == 0) {
			setBackgroundColor(0x00000000);
			Drawable d = new ColorDrawable(android.graphics.Color.TRANSPARENT);
			setBackgroundDrawable(d);
		} else {
			setBackgroundColor(backgroundColor);
		}
	}
	
	/**
	 * This is overriden to make webview transparent after it has been loaded
	 */
	
	@Override
	public void loadData(String data, String mimeType,String encoding) {
		// The background is re-applied after each load, because a color set through
		// setInterstitialBackgroundColor only takes effect here or at construction.
		super.loadData(data, mimeType, encoding);
		
		makeTransparent();
	}
	
	/**
	 * This is overriden to make webview transparent after it has been loaded
	 */
	
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		
		makeTransparent();
	}
	
	/**
	 * This is overriden to make webview transparent after it has been loaded
	 */
	
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl){
		super.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
		
		makeTransparent();
	}
	
	/**
	 * This is overriden to make webview transparent after it has been loaded
	 */
	
	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url,additionalHttpHeaders);
		
		makeTransparent();
	}
	
	/**
	 * This is overriden to set up a custom WebViewClient that handles the interstitial's links.
	 */
	
	@Override
	protected void _setWebViewClient() {
	    setWebViewClient(new InterstitialWebViewClient());
	}
	
	private class InterstitialWebViewClient extends NonRewardWebView.CustomWebViewClient {	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both the webview: and w3imaap: dismiss links close the view: the action is reported
			// as complete first, then the listener runs, and returning true stops the WebView from
			// loading the link.
			if (url.startsWith("webview:dismissView") || url.startsWith("w3imaap:dismissView")) {
				if (processSDKEvents) {
					SDKResultManager.actionComplete(SDKResult.TYPE_INTERSTITIAL);
				}
								
				if (listener != null) {
					listener.onDismiss(view);
				}
					
				return true;

			} else if (url.startsWith("webview:sendFeedback")) {
				new SupportMailData().sendEmail(getContext());
					
				return true;
					
			} else {
				// Any other link counts as leaving the app; the event and the proceed listener
				// fire before the base client decides how to load it.
				if (processSDKEvents) {
					SDKResultManager.userLeavesApp(SDKResult.TYPE_INTERSTITIAL);
				}
				
				if (onProceedListener != null) {
					onProceedListener.onProceed(view);
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}
	
	/**
	 * Sets an OnDismiss listener, which allows for a callback to be executed
	 * just prior to the view being dismissed.
	 * 
	 * @param listener The Interstitial.OnDismiss listener to be added.
	 */
	public void setOnDismissListener(OnDismiss listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets an OnProceed listener, which is called when a user proceeds
	 * through a link on this Interstitial
	 * 
	 * @param listener The Interstitial.OnProceed listener to be added.
	 */
	public void setOnProceedListener(OnProceed listener) {
		onProceedListener = listener;
	}
	
	/**
	 * Removes this Interstitial from its parent and destroys the web view.
	 */
	@Override
	public void destroy() {
		// Cleared before teardown so a dismiss link arriving during destruction does not call back
		// into the old listener.
		listener = null;
		// Detaches from the parent before super.destroy(); any failure is logged rather than
		// thrown to the caller.
		try {
			destroyDrawingCache();
			if (getParent() != null) {
				ViewGroup parent = ((ViewGroup)getParent());
				parent.removeView(this);
			}
			super.destroy();
		} catch(Exception e) {
			Log.e("Exception caught while releasing web view");
		}
	}
	
	/**
	 * The Interstitial.OnProceed interface provides a callback to be invoked
	 * when the user proceeds after clicking a link on an Interstitial
	 * 
	 */
	public interface OnProceed {
		/**
		 * Called when the user proceeds after clicking a link in an interstitial
		 * 
		 * @param view The WebView for this Interstitial
		 */
		void onProceed(WebView view);
	}
	
	/**
	 * The Interstitial.OnDismiss interface provides a callback to be invoked 
	 * just prior to the dismissal of this Interstitial.
	 */
	public interface OnDismiss {
		
		/**
		 * Called before the view is dismissed.
		 * 
		 * @param view The web view for this Interstitial.
		 */
		public void onDismiss(WebView view);
	}
}
