/*
 * Configures a WebView on construction, always bound to the application context: JavaScript and
 * DOM storage are on, while file access, form saving, mixed content, third-party cookies and zoom
 * are off, with settings branched by API level. onTouchEvent() can reduce gestures to the first
 * pointer when multi-touch is disabled, and focuses the view on a single-finger press. free() and
 * cleanUp() release the cache and then the view itself.
 */
package com.solvefen.lib.propeller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
final class PropellerSDKWebView extends WebView
{
	/**
	 * Written by enableMultiTouch() and read by onTouchEvent(), both under mThreadSyncLock.
	 */
	private boolean mMultiTouchDisabled = false;
	/**
	 * Set when the first pointer lifts during a multi-touch gesture; the remaining pointers'
	 * events are then swallowed until the next ACTION_DOWN.
	 */
	private boolean mMultiTouchGestureCanceled = false;
	private Object mThreadSyncLock = null;

	public PropellerSDKWebView(Context context)
	{
		// Every constructor uses the application context, so the view never holds an Activity.
		super(context.getApplicationContext());

		initialize();
	}

	public PropellerSDKWebView(Context context, AttributeSet attrs)
	{
		super(context.getApplicationContext(), attrs);

		initialize();
	}

	public PropellerSDKWebView(Context context, AttributeSet attrs, int defStyle)
	{
		// A defStyle of 0 is replaced with the platform WebView style attribute.
		super(context.getApplicationContext(), attrs, (defStyle == 0) ? android.R.attr.webViewStyle : defStyle);

		initialize();
	}

	private void initialize()
	{
		mThreadSyncLock = new Object();

		setFocusable(true);
		setFocusableInTouchMode(true);

		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			initializePost19();
		}

		initializeWebSettings();
		initializeCookieSettings();
	}

	@TargetApi(19)
	private void initializePost19()
	{
		if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.WEBVIEW_REMOTE))
		{
			// This static setter enables remote debugging for every WebView in the process, and
			// only in this debug mode.
			setWebContentsDebuggingEnabled(true);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebSettings()
	{
		WebSettings webSettings = getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setAllowFileAccess(false); // Disable all access to the file system (to prevent file:// access).

		// From Lollipop content is always fetched fresh; older versions use the default cache
		// mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		else
		{
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			initializeWebSettingsPre18(webSettings);
		}

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			initializeWebSettingsPre19(webSettings);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			initializeWebSettings21(webSettings);
		}

		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
	}

	private void initializeWebSettingsPre18(WebSettings webSettings)
	{
		webSettings.setSavePassword(false);
		webSettings.setPluginState(WebSettings.PluginState.OFF);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	private void initializeWebSettingsPre19(WebSettings webSettings)
	{
		// Mode 0 is MODE_PRIVATE, so the database lives in the app's private directory.
		webSettings.setDatabasePath(getContext().getDir("database", 0).getPath());
	}

	@TargetApi(21)
	private void initializeWebSettings21(WebSettings webSettings)
	{
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	}

	private void initializeCookieSettings()
	{
		PropellerSDKCookieManager.setAcceptThirdPartyCookies(this, false);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		// With multi-touch off: pointer 0 down resets the cancel flag; pointer 1 down (two
		// pointers, not first) is swallowed; pointer 0 up is rewritten to ACTION_UP and sets the
		// flag; pointer 1's remaining single-pointer events are then swallowed.
		boolean isFirstPointerMotionEvent = false;

		synchronized (mThreadSyncLock)
		{
			if (mMultiTouchDisabled == true)
			{
				isFirstPointerMotionEvent = (motionEvent.getPointerId(motionEvent.getActionIndex()) == 0);

				if (motionEvent.getPointerCount() == 1)
				{
					if (isFirstPointerMotionEvent == true)
					{
						if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN)
						{
							mMultiTouchGestureCanceled = false;
						}
					}
					else if (mMultiTouchGestureCanceled == true)
					{
						return (true);
					}
				}
				else if (isFirstPointerMotionEvent == true)
				{
					if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
					{
						motionEvent.setAction(MotionEvent.ACTION_UP);
						mMultiTouchGestureCanceled = true;
					}
				}
				else
				{
					return (true);
				}
			}
		}

		// getAction() is unmasked, so ACTION_DOWN matches only the first finger, and focus is
		// requested only then.
		switch (motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if ((hasFocus() == false) && (motionEvent.getPointerCount() == 1))
			{
				requestFocus();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// On API 10, move events are consumed without reaching the WebView.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				return (true);
			}
		default:
			break;
		}

		return (super.onTouchEvent(motionEvent));
	}

	public void enableMultiTouch(boolean enabled)
	{
		synchronized (mThreadSyncLock)
		{
			mMultiTouchDisabled = (enabled == false);
		}
	}

	public void free()
	{
		// Passing true clears the disk cache as well as memory.
		clearCache(true);
		freeMemory();
	}

	public void cleanUp()
	{
		stopLoading();

		// The view is detached from its parent before destroy(); it cannot be used afterwards.
		ViewGroup parent = (ViewGroup)getParent();

		if (parent != null)
		{
			parent.removeView(this);
		}

		destroy();
	}
}
