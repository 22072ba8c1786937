/*
 * Wraps android.util.Log behind one static switch: each method forwards its tag and message only
 * while logging is enabled, which it is until setLogEnabled(false) is called.
 */
package com.calvotor.sdk.util;

import android.util.Log;

public final class SGLog {

	static boolean isLogneeded = true;
	
	/**
	 * Turns every log level on or off at once.
	 */
	public static void setLogEnabled(boolean isLogEnabled) {
		isLogneeded = isLogEnabled;
	}
	
	public static void logDebug(String paramString1,String paramString2) {
		if( isLogneeded ){
			Log.d(paramString1,paramString2);
		}
	}

	public static void logError(String paramString1,String paramString2) {
		if( isLogneeded ){
			Log.e(paramString1,paramString2);
		}
	}
	
	public static void logWarn(String paramString1,String paramString2) {
		if( isLogneeded ){
			Log.w(paramString1,paramString2);
		}
	}
	
	public static void logInfo(String paramString1,String paramString2) {
		if( isLogneeded ){
			Log.i(paramString1,paramString2);
		}
	}
}
