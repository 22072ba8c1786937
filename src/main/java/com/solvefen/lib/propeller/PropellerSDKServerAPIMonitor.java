package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for monitoring server API calls performed by Propeller SDK
 */
class PropellerSDKServerAPIMonitor {
	
	/**
	 * Receivers must register for this exact action string and these extra keys, so they form part
	 * of the external contract.
	 */
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_ACTION = "PropellerSDKServerAPIStatusUpdated";
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_NAME = "name";
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_SUCCESS = "success";
	private static String PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_DESCRIPTION = "description";
	
	/**
	 * The instance stays null until initialize is called, so callers of instance() must handle
	 * null.
	 */
	private static PropellerSDKServerAPIMonitor sInstance;
	
	/**
	 * Gets the singleton instance. Make sure to have called {@link #initialize(List)} first
	 * @return If {@link #initialize(List)} is already called returns the singleton instance; otherwise returns `null`
	 */
	public static PropellerSDKServerAPIMonitor instance() {
		return sInstance;
	}
	
	/**
	 * Initializes the singleton instance with a list of server APIs to monitor.
	 * This method will only work if this class is not yet initialized
	 * @param serverAPIs The list of server APIs
	 */
	public static void initialize(List<PropellerSDKServerAPI> serverAPIs) {
		// Later calls are ignored, so the first API list passed in is kept for the whole process.
		// There is no synchronization, so the first initialization is expected to happen on a
		// single thread.
		if (sInstance == null) {
			sInstance = new PropellerSDKServerAPIMonitor(serverAPIs);	
		}
	}
	
	// Private
	private List<PropellerSDKServerAPI> mServerAPIs;
	private boolean mEnabled;
	
	/**
	 * Constructor
	 * @param serverAPIs The list of server APIs to check. If `null` an empty list will be created, thus it is safe to pass in a `null` value
	 */
	private PropellerSDKServerAPIMonitor(List<PropellerSDKServerAPI> serverAPIs) {
		if (serverAPIs == null) {
			mServerAPIs = new ArrayList<PropellerSDKServerAPI>();
		} else {
			// The list is copied, so later changes to the caller's list don't affect monitoring.
			mServerAPIs = new ArrayList<PropellerSDKServerAPI>(serverAPIs);
		}
		// The monitor starts disabled. update() does nothing until setEnabled(true) is called.
		mEnabled = false;
	}
	
	/**
	 * Enables/disables the application of {@link #update(Activity,String,boolean,String)} method
	 * @param yn Enable (true), disable (false)
	 */
	public void setEnabled(boolean yn) {
		mEnabled = yn;
	}
	
	/**
	 * Updates the status of certain server API to the activity via a local intent broadcast with the
	 * "PropellerSDKServerAPIStatusUpdated" action.
	 * This method will only do something if the monitor is enabled and the URL matches the
	 * end point prefix of a registered server API
	 * @param activity The activity associated with this API call monitoring
	 * @param url The URL being called. The URL is then used as a mean of identifying the server API
	 * @param success A value indicating whether the API call was successful or not
	 * @param description A description explaining more info about the API call (performance, result, etc.)
	 * @return If the broadcast was sent returns true; otherwise returns false
	 */
	public boolean update(Activity activity, String url, boolean success, String description) {
		boolean sent = false;
		
		if (mEnabled) {
			// A null activity or an empty URL reports nothing and returns false.
			if (activity != null && !TextUtils.isEmpty(url)) {
				for (PropellerSDKServerAPI serverAPI : mServerAPIs) {
					// Null entries are skipped. Only the first matching prefix in list order is
					// reported, so with overlapping prefixes the earlier entry wins.
					if (serverAPI != null && url.startsWith(serverAPI.endPointPrefix())) {
						report(activity, serverAPI.name(), success, description);
						sent = true;
						break;
					}
				}
			}
		}
		
		return sent;
	}
	
	/**
	 * Sends an intent broadcast to notify that a particular server API has been called plus its result
	 * @param context The context to which the intent broadcast will be sent to
	 * @param name The name of the server API
	 * @param success Indicates the result of the call. If `true`, the API call was successful; otherwise if `false` the API call failed
	 * @param description The description of what happened in the API call (performance, result, etc.)
	 */
	private void report(Context context, String name, boolean success, String description) {
		// Prepare intent
		Intent intent = new Intent();
		intent.setAction(PROPELLER_SDK_SERVER_API_MONITOR_INTENT_ACTION);
		intent.putExtra(PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_NAME, name);
		intent.putExtra(PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_SUCCESS, success);
		intent.putExtra(PROPELLER_SDK_SERVER_API_MONITOR_INTENT_EXTRA_DESCRIPTION, description);
		
		// Broadcast
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
