/*
 * Holds device and app details and buffers metric events as JSON objects up to a size cap, then
 * packs them into one payload. addEventObjectToList appends events while mCurrentMemSize tracks
 * their serialized length. formatEventLogsAsJsonObject wraps the buffered events with device, app
 * and id fields and empties the buffer, and clearEventLogs(int, int) drops the oldest events after
 * a partial send. The buffer and the counter are shared state that both clear methods reset.
 */
package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.calvotor.sdk.util.SGLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGMetricsData {
	private static final String TAG = "SGMetricsData : ";
	/**
	 * -1 means unset; the payload then sends 1 instead.
	 */
	private int publisherKey = -1;
	private String appVersion = "0.0";
	private String deviceName = null;
	/**
	 * -1 means unset; the value is sent as is.
	 */
	private byte network = -1;

	private String uuid = null;

	/**
	 * Running total of toString() lengths (characters) of the buffered objects, capped at 40960 by
	 * addEventObjectToList.
	 */
	private int mCurrentMemSize = 0;
	// json object list to maintain a log of json data which is ready to be
	// sent.
	private ArrayList<JSONObject> jsonObjectList = null;

	public SGMetricsData(Context ctx) {
		// ANDROID_ID serves as the uuid sent in every payload and used by the identity requests.
		this.uuid = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		this.deviceName = Build.MODEL;
		this.mCurrentMemSize = 0;
		this.jsonObjectList = new ArrayList<JSONObject>();
	}

	public void setNetwork(byte network) {
		this.network = network;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Sets the publisher key
	 * @param pid publisher key, must not be negative
	 */
	public void setPublisherKey(int pid) {
		// 0 is accepted; only negative ids throw.
		if(pid < 0 ) throw new IllegalArgumentException("invalid publisher id, please refer specs");

		this.publisherKey = pid;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getmCurrentMemSize() {
		return mCurrentMemSize;
	}

	public void setmCurrentMemSize(int mCurrentMemSize) {
		this.mCurrentMemSize = mCurrentMemSize;
	}

	public boolean areEventLogsAvailable() {
		return jsonObjectList.size() > 0;
	}

	public void clearEventLogs() {
		if (jsonObjectList != null) {
			jsonObjectList.clear();
		}
		this.mCurrentMemSize = 0;
	}

	/**
	 * clearing numOfEvents events of mem Size bytes
	 * 
	 * @param numbOfEvents
	 * @param bytes
	 */
	public void clearEventLogs(int numbOfEvents, int bytes) {
		// The count is capped at the list size and the oldest entries are removed; e.g. with 5
		// stored, clearEventLogs(8, 300) removes all 5 and lowers the counter by 300, floored at
		// 0.
		if (numbOfEvents >= this.jsonObjectList.size()) {
			numbOfEvents = this.jsonObjectList.size();
		}

		try {
			if (jsonObjectList != null) {
				jsonObjectList.subList(0, numbOfEvents).clear();
			}
			this.mCurrentMemSize = this.mCurrentMemSize - bytes;
			if (this.mCurrentMemSize < 0) {
				this.mCurrentMemSize = 0;
			}
		} catch (Exception ex) {
			SGLog.logDebug(TAG, "Failed to clear metrics logs");
			clearEventLogs();
		}

	}

	/**
	 * adds the jsonObject to the list jsonObjectList.<br>
	 * The list containing each json object to be send to server<br>
	 * method is synchronized
	 * 
	 * @param jsonObject
	 */
	public synchronized void addEventObjectToList(JSONObject jsonObject) {
		if (jsonObject == null) {
			SGLog.logWarn(TAG, "Empty json object");
		} else {
			// An object that would push the total past 40960 is dropped, not queued; e.g. at
			// 40000, a 1000-character object gives 41000, so it is rejected.
			int jsonObjectLenth = jsonObject.toString().length();
			if ((mCurrentMemSize + jsonObjectLenth) <= 40960) {

				jsonObjectList.add(jsonObject);
				this.mCurrentMemSize = mCurrentMemSize + jsonObjectLenth;
				Log.i(TAG, "Current mem Size" + mCurrentMemSize);
			} else {
				SGLog.logWarn(TAG,
						"Maximum event Logged. No more memory to Log");
			}
		}
	}

	public synchronized JSONObject formatEventLogsAsJsonObject(String fbId, String matId) {
		JSONObject json = null;
		try {
			JSONArray jsonArray = new JSONArray();
			Iterator<JSONObject> itr = jsonObjectList.iterator();

			while (itr.hasNext()) {
				jsonArray.put(itr.next());
			}
			JSONObject facebookObj = new JSONObject();
			facebookObj.put("fb", fbId);

			LinkedHashMap<String, Object> jsonMap = new LinkedHashMap<String, Object>();
			jsonMap.put("t", System.currentTimeMillis());
			jsonMap.put("uid", this.uuid);
			jsonMap.put("l", jsonArray);
			jsonMap.put("mid", matId);
			jsonMap.put("av", this.appVersion);
			jsonMap.put("lang", Locale.getDefault().getISO3Language());
			jsonMap.put("dv", this.deviceName);
			jsonMap.put("network", this.network);
			// Sends 1 when no publisher key was set.
			jsonMap.put("publisher",
					publisherKey == -1 ? 1
							: publisherKey);
			jsonMap.put("osv", android.os.Build.VERSION.RELEASE);
			jsonMap.put("sdkv", "2.1.8");
			jsonMap.put("ex", facebookObj);
			
			JSONObject _ob = prepareuserInfo();
			
			if(_ob!= null) jsonMap.put("usrInfo", _ob);
			
			// The buffer is emptied only after every field is added; if something earlier throws,
			// the events stay buffered and an empty object is returned.
			clearEventLogs();
			json = new JSONObject(jsonMap);
		} catch (Exception e) {
			SGLog.logError(TAG, e.getMessage());
			json = new JSONObject();
		}
		return json;
	}

	// No user fields are collected, so this always yields null.
	private static JSONObject prepareuserInfo() {
		JSONObject userInfoMap = null;
		try {

			userInfoMap = new JSONObject();

			if (userInfoMap.length() <= 0)
				userInfoMap = null;
		} catch (Exception e) {
			SGLog.logError(TAG, e.getMessage());
			userInfoMap = null;
		}
		return userInfoMap;
	}

	public int getNumEventLogs() {
		return this.jsonObjectList.size();
	}
}
