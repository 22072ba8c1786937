package com.solvefen.lib.propeller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum represents what Propeller SDK would report from game's orientation, and also
 * can be used as Propeller SDK's own way of describing orientation 
 */
enum PropellerSDKOrientation {

	/**
	 * Categorized as 'Portrait'
	 */
	PORTRAIT("portrait"),
	
	/**
	 * Reversed portrait. Categorized as 'Portrait'
	 */
	PORTRAIT_REVERSE("portraitReverse"),
	
	/**
	 * Automatic portrait (portrait or reversed portrait). Surpasses sensor settings. Categorized as 'Portrait'
	 */
	PORTRAIT_AUTO("portraitAuto"),
	
	/**
	 * Categorized as 'Landscape'
	 */
	LANDSCAPE("landscape"),
	
	/**
	 * Reversed landscape. Categorized as 'Landscape'
	 */
	LANDSCAPE_REVERSE("landscapeReverse"),
	
	/**
	 * Automatic landscape (landscape or reversed landscape). Surpasses sensor settings. Categorized as 'Landscape'
	 */
	LANDSCAPE_AUTO("landscapeAuto"),

	/**
	 * Current orientation
	 */
	CURRENT("current"),
	
	/**
	 * Current orientation plus the counterpart. Surpasses sensor settings. Categorized as the current orientation
	 */
	CURRENT_AUTO("currentAuto");

	// Private members
	private static Map<String, PropellerSDKOrientation> mValueEnumMap;
	/**
	 * These strings are the external names that findByValue matches exactly, so renaming one
	 * changes which input strings are recognised.
	 */
	private String mValue;
	
	// Initialize map
	static {
		// The map is built once in the static initializer. Lookups are case sensitive, so
		// "Portrait" does not match PORTRAIT.
		mValueEnumMap = new HashMap<String, PropellerSDKOrientation>();
		PropellerSDKOrientation[] values = PropellerSDKOrientation.values();
        for (PropellerSDKOrientation value : values) {
	    	mValueEnumMap.put(value.value(), value);
	    }
	}
	
	/**
	 * Constructor
	 * @param value The value of the orientation
	 */
	private PropellerSDKOrientation(String value) {
		mValue = value;
	}
	
	/**
	 * Gets the value of the orientation
	 * @return The value of the orientation
	 */
	public String value() {
		return mValue;
	}

	/**
	 * Gets the category (portrait or landscape) of an orientation. The context is
	 * required for this method is to give the SDK result for 'current' orientation.
	 * An orientation that is non-categorizable (i.e. orientation which cannot be
	 * determined) will return `null`
	 * @param context The context. Cannot be `null`
	 * @return The category (portrait or landscape) of an orientation
	 */
	public PropellerSDKOrientation category(Context context) {
		PropellerSDKOrientation result = null;
		
		// The result is always PORTRAIT, LANDSCAPE or null. The AUTO and REVERSE forms are folded
		// into their base category.
		switch (this) {
		case PORTRAIT:
		case PORTRAIT_REVERSE:
		case PORTRAIT_AUTO:
			result = PORTRAIT;
			break;
		
		case LANDSCAPE:
		case LANDSCAPE_REVERSE:
		case LANDSCAPE_AUTO:
			result = LANDSCAPE;
			break;

		case CURRENT:
		case CURRENT_AUTO:
			// The recursion ends after one step, because current() never returns CURRENT or
			// CURRENT_AUTO.
			PropellerSDKOrientation current = PropellerSDKOrientation.current(context);
			if (current != null) {
				// If the device orientation can't be determined, current() returns null and so
				// does the category.
				result = current.category(context);
			}
			break;
			
		default:
			break;
		}

		return result;
	}
	
	/**
	 * Gets the Android value of the orientation
	 * @param context The context. Cannot be `null`
	 * @return The Android value of the orientation
	 */
	public int screenOrientation(Context context) {
		// UNSPECIFIED is the fallback when CURRENT or CURRENT_AUTO can't resolve the device
		// orientation.
		int result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		
		switch (this) {
		case PORTRAIT:
			result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		
		case PORTRAIT_REVERSE:
			result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;

		case PORTRAIT_AUTO:
			result = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			break;

		case LANDSCAPE:
			result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		
		case LANDSCAPE_REVERSE:
			result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
			
		case LANDSCAPE_AUTO:
			result = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			break;
			
		case CURRENT:
			PropellerSDKOrientation orientation = current(context);
			if (orientation != null) {
				// The orientation is locked to the exact present orientation, including reversed
				// states.
				result = orientation.screenOrientation(context);
			}
			break;

		case CURRENT_AUTO:
			PropellerSDKOrientation current = current(context);
			if (current != null) {
				// category() returns null only when current is null, which is checked just above,
				// so this switch never sees null.
				switch (current.category(context)) {
				case LANDSCAPE:
					// CURRENT_AUTO keeps the current category but lets the sensor flip between its
					// two directions. For example, reverse landscape maps to
					// SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
					result = LANDSCAPE_AUTO.screenOrientation(context);
					break;
					
				case PORTRAIT:
					result = PORTRAIT_AUTO.screenOrientation(context);
					break;
					
				default:
					break;
				}
			}
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Finds an orientation based on its value
	 * @param value The value
	 * @return If found returns the corresponding orientation; otherwise returns `null`
	 */
	public static PropellerSDKOrientation findByValue(String value) {
		// Returns null for an unknown string. A null key also returns null, since HashMap accepts
		// null keys.
		return mValueEnumMap.get(value);
	}

	/**
	 * Gets the current orientation
	 * @param context The context. Cannot be `null`
	 * @return The current orientation
	 */
	public static PropellerSDKOrientation current(Context context) {
		
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		// The natural orientation is the one the device reports at ROTATION_0. A tablet is often
		// landscape at zero rotation, so rotation alone can't give the orientation.
		int naturalOrientation;

		// Derive the device's natural orientation from the rotation and the configuration orientation
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) || 
			((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) || 
			((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			// This is reached for an undefined or square configuration orientation. The switch
			// below then falls through and the method returns null.
			naturalOrientation = Configuration.ORIENTATION_UNDEFINED;
		}

		switch (naturalOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// On a natural-portrait device, rotating 90 degrees gives landscape and rotating 270
			// degrees gives reverse landscape.
			switch (rotation) {
			case Surface.ROTATION_0:
				return PORTRAIT;
				
			case Surface.ROTATION_90:
				return LANDSCAPE;

			case Surface.ROTATION_180:
				return PORTRAIT_REVERSE;

			case Surface.ROTATION_270:
				return LANDSCAPE_REVERSE;
			}
			break;
		
		case Configuration.ORIENTATION_LANDSCAPE:
			// On a natural-landscape device the mapping is shifted by a quarter turn. For example,
			// ROTATION_90 here gives reverse portrait.
			switch (rotation) {
			case Surface.ROTATION_0:
				return LANDSCAPE;
				
			case Surface.ROTATION_90:
				return PORTRAIT_REVERSE;

			case Surface.ROTATION_180:
				return LANDSCAPE_REVERSE;

			case Surface.ROTATION_270:
				return PORTRAIT;
			}
			break;
		}
		
		return null;
	}

}
