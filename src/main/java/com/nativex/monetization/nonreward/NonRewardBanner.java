package com.nativex.monetization.nonreward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;

/**
 * NonRewardBanner is a WebView implementation used for banner ads.
 * The webview requires a parent to remove itself from it.
 */

public class NonRewardBanner extends NonRewardWebView {	
	/**
	 * A fixed view id, so a parent can find the banner with findViewById.
	 */
	public static final int ID_BANNER = 324243;
	
	private boolean loaded;
	private ViewGroup parent;

	/**
	 * Constructs a NonRewardBanner
	 */
	public NonRewardBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NonRewardBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Constructs a NonRewardBanner
	 */
	public NonRewardBanner(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		this.type = SDKResult.TYPE_NON_REWARD_BANNER;

		// Starts hidden and not loaded; the setVisibility override keeps it hidden until setLoaded
		// or loadUrl runs.
		setVisibility(View.GONE);
		this.loaded = false;
		setId(ID_BANNER);
	}
	
	/**
	 * Sets the loaded field to true and sets the visibility to visible if showBanner
	 * is true, gone if not.
	 * 
	 * @param showBanner A boolean indicating whether the banner should be shown.
	 */
	public void setLoaded(boolean showBanner) {
		// Marks it loaded before changing visibility, because the override forces GONE while
		// loaded is false.
		this.loaded = true;
		if (showBanner) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the loaded field to true and sets the visibility to visible.
	 */	
	@Override
	public void loadUrl(String url) {
		// Has to be set before setVisibility, or the override would hide the banner again.
		this.loaded = true;
		this.setVisibility(View.VISIBLE);
		
		super.loadUrl(url);
	}
	
	/** 
	 * Override to make the visibility reflect the loaded state of the banner.
	 */
	@Override
	public void setVisibility(int visibility) { 
		// Until the banner is loaded, every visibility request, VISIBLE included, is turned into
		// GONE.
		if(this.loaded) super.setVisibility(visibility);
		else super.setVisibility(View.GONE);
	}
	
	public void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	/**
	 * Use this to destroy the NonRewardBanner and remove it from its parent view.
	 */
	@Override
	public void destroy() {
		try {
			destroyDrawingCache();
			// An explicit parent from setParent wins; otherwise the current view parent is used,
			// and with neither only the web view is destroyed.
			if (parent == null) {
				parent = ((ViewGroup)getParent());
			}
			if (parent != null) {
				parent.removeView(this);
			}
			super.destroy();
		} catch(Exception e) {
			Log.e("Exception caught while releasing web view");
		}
	}
}
