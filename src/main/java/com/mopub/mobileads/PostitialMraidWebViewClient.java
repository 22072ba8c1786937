/*
 * WebView client for an MraidView that runs the view's one-time ready sequence and routes mraid:
 * URL commands. Because the view keeps that logic in private fields and methods, both paths reach
 * them through reflection. When a page finishes, the ready sequence runs against the view's
 * private state. On URL loads, mopub: links are swallowed, close and playVideo commands reach the
 * two supplied listeners, and other mraid commands go to the view's private command handler. Any
 * other link opens externally, and only after the view was clicked.
 */
package com.mopub.mobileads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.IQzone.mopub.sdk.oj;
import com.IQzone.mopub.sdk.rt;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PostitialMraidWebViewClient extends WebViewClient {

	private static final rt LOG  =new rt();
	
	private final MraidView mraidView;
	private final oj closeListener;
	private final oj playVideoListener;
	
	private final Class mraidViewClass = MraidView.class;
	
	/**
	 * The two listeners receive the close and playVideo commands handled in
	 * shouldOverrideUrlLoading.
	 */
	public PostitialMraidWebViewClient(MraidView mraidview, oj closeListener, oj playVideoListener) {
		super();
		this.playVideoListener = playVideoListener;
		this.mraidView = mraidview;
		this.closeListener = closeListener;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// MraidView keeps its ready state private, so it is driven via reflection
		try {
			Field firedReadyEventField = mraidViewClass.getDeclaredField("mHasFiredReadyEvent");
			firedReadyEventField.setAccessible(true);
			Field displayControllerField = mraidViewClass.getDeclaredField("mDisplayController");
			displayControllerField.setAccessible(true);
			Field placementTypeField = mraidViewClass.getDeclaredField("mPlacementType");
			placementTypeField.setAccessible(true);
			Field visibleField = mraidViewClass.getDeclaredField("mIsVisible");
			visibleField.setAccessible(true);
			
			MraidDisplayController displayController = (MraidDisplayController) displayControllerField.get(mraidView);
			MraidView.PlacementType placementType = (MraidView.PlacementType) placementTypeField.get(mraidView);
			// The ready flag is set true only at the end of this block. If any step throws, the
			// exception is swallowed, the flag stays false, and the whole sequence is tried again
			// on the next finished page.
			if (!(Boolean) firedReadyEventField.getBoolean(mraidView)) {
				displayController.initializeJavaScriptState();
				Method fireChangeEventForProperty = mraidViewClass.getDeclaredMethod("fireChangeEventForProperty", MraidProperty.class);
				fireChangeEventForProperty.setAccessible(true);
				fireChangeEventForProperty.invoke(mraidView,MraidPlacementTypeProperty.createWithType(placementType));
				mraidView.fireReadyEvent();
				if (mraidView.getMraidListener() != null) {
					mraidView.getMraidListener().onReady(mraidView);
				}
				
				// Viewability is taken from the view's visibility at this moment, so a view that
				// is INVISIBLE or GONE reports not viewable.
				visibleField.set(mraidView, (mraidView.getVisibility() == View.VISIBLE));
				fireChangeEventForProperty.invoke(mraidView, MraidViewableProperty.createWithViewable((Boolean)visibleField.getBoolean(mraidView)));
				firedReadyEventField.set(mraidView,true);
				
			}
			
		} catch (Exception e) {
		}
		
		
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean retVal = false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		
		if ("mopub".equals(scheme)) {
			retVal = true;
		} else if ("mraid".equals(scheme)) {
			URI uri2 = URI.create(url);
			String command = uri2.getHost();
			List<NameValuePair> parameters = URLEncodedUtils.parse(uri2, "UTF-8");

			Map<String, String> paramMap = new HashMap<String, String>();
			for (NameValuePair parameter : parameters) {
				paramMap.put(parameter.getName(), parameter.getValue());
			}
			// Close notifies its listener with null and still falls through to tryCommand below.
			// playVideo passes the uri parameter, which is null when it is absent.
			if(command.equalsIgnoreCase("CLOSE")) closeListener.a(null); else
			if(command.equalsIgnoreCase("playVideo")) playVideoListener.a(paramMap.get("uri"));
			
			if(!command.equalsIgnoreCase("playVideo")) {
				try {
					Method tryCommand = mraidViewClass.getDeclaredMethod("tryCommand", URI.class);
					tryCommand.setAccessible(true);
					tryCommand.invoke(mraidView, URI.create(url));
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				} catch (InvocationTargetException e) {
				} catch (NoSuchMethodException e) {
				} catch (SecurityException e) {
				}
			} else {
				// playVideo skips the view's own command handler and only reports completion to
				// the ad's script.
				mraidView.fireNativeCommandCompleteEvent(command);
			}
			retVal = true;
		}
		else if (mraidView.wasClicked()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// NEW_TASK is needed because the view's context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				mraidView.getContext().startActivity(intent);
				// If no activity handles the URL, retVal stays false and the WebView loads the URL
				// itself.
				retVal = true;
			} catch (ActivityNotFoundException e) {}
		}
		
		return retVal;
	}
}
