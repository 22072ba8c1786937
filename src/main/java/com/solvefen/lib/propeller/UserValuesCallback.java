/*
 * Handles the server's reply to a user-values request. A successful response is converted to a
 * Bundle, and the fuel data inside its result is stored. For game-data requests, the game data is
 * also stored and then passed to PropellerSDK.broadcastUserValues. Error, failure and exception
 * callbacks each send an error analytics event tagged REQUEST_USER_VALUES. Each override calls the
 * base RequestCallback first.
 */
package com.solvefen.lib.propeller;

import android.os.Bundle;

import com.solvefen.lib.propeller.FuelAPI.DataField;
import com.solvefen.lib.propeller.FuelAPI.Request;
import com.solvefen.lib.propeller.FuelAPI.RequestCallback;
import com.solvefen.lib.propeller.PropellerSDKAnalytics.ErrorDataField;
import com.solvefen.lib.propeller.PropellerSDKAnalytics.Event;
import com.turbomanage.httpclient.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request callback for user values. Stores the returned fuel data and, for
 * game data requests, stores and broadcasts the returned game data.
 * 
 */
class UserValuesCallback extends RequestCallback {

	/**
	 * Target of the user-values broadcast. It is used only when isGameDataRequest is true.
	 */
	final PropellerSDK propellerSDK;
	/**
	 * Chosen per request. When false, only the fuel data is stored, and nothing is broadcast.
	 */
	final boolean isGameDataRequest;
	
	UserValuesCallback(PropellerSDK propellerSDKInstance, boolean isRequestGameData) {
		propellerSDK = propellerSDKInstance;
		isGameDataRequest = isRequestGameData;
	}

	@Override
	public void onCompleted(Request request, Map<String, Object> responseResult) {
		super.onCompleted(request, responseResult);
		// A null or empty map skips all storing and broadcasting and logs only a warning.
		if ((responseResult != null) && !responseResult.isEmpty()) {
			//Convert responseResult data map to a bundle
			Bundle data;
			// If conversion throws IllegalArgumentException, the method logs it and returns before
			// anything is stored.
			try {
				data = PropellerSDKUtil.toBundle(responseResult);	
			} catch (IllegalArgumentException illegalArgumentException) {
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, illegalArgumentException, "Problem converting responseResult data map to a bundle");
				return;
			}

			//Get result bundle from server response
			Bundle result = data.getBundle(FuelAPI.DataField.DYNAMICS_RESULT.value());
			// Without the result bundle there is neither fuel data nor game data to read, so the
			// method reports an error and stops.
			if (result == null) {
				PropellerSDKAnalytics.instance().sendErrorAnalytics(PropellerSDK.sActivity, Event.REQUEST_USER_VALUES,
						"Server returned result is null", null);
				return;	
			}

			//Get the FuelData bundle from the result
			Bundle fuelData = result.getBundle(FuelAPI.DataField.FUEL_DATA.value());
			// A missing fuel data bundle leaves previously stored fuel data unchanged.
			if (fuelData != null) {
				//Save Fuel Data
				PropellerSDKStorage.storeFuelData(PropellerSDK.sActivity, fuelData);
			}
			
			// The broadcast happens even when the game data bundle is absent, so listeners may
			// receive null.
			if (isGameDataRequest) {
				//Get the game data bundle
				Bundle gameData = result.getBundle(FuelAPI.DataField.GAME_DATA.value());
				if (gameData != null) {
					//Persist the game data as user values
					PropellerSDKStorage.storeUserValues(PropellerSDK.sActivity, gameData);
				}
				
				//Broadcast the user values
				propellerSDK.broadcastUserValues(gameData);
			}
		} else {
			// No data in the response
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Missing conditions info request result");
		}
	}

	@Override
	public void onError(Request request, Map<String, Object> errorResult) {
		super.onError(request, errorResult);
		Map<String, Object> errorData = new HashMap<String, Object>();
		// The error code is read by key and cast to String. A missing key stores null under CODE.
		String errorCode = (String) errorResult.get(DataField.ERROR_CODE.value());
		errorData.put(ErrorDataField.CODE.value(), errorCode);
		errorData.put(ErrorDataField.URL.value(), request.url);
		PropellerSDKAnalytics.instance().sendErrorAnalytics(PropellerSDK.sActivity, Event.REQUEST_USER_VALUES,
				"Server application error", errorData);
	}

	@Override
	public void onNonRecoverableError(Request request, Exception e) {
		super.onNonRecoverableError(request, e);
		Map<String, Object> errorData = new HashMap<String, Object>();
		// Exceptions carry no status code, so toString() of the exception goes into DATA instead
		// of CODE.
		errorData.put(ErrorDataField.DATA.value(), e.toString());
		errorData.put(ErrorDataField.URL.value(), request.url);
		PropellerSDKAnalytics.instance().sendErrorAnalytics(PropellerSDK.sActivity, Event.REQUEST_USER_VALUES,
				"Request exception", errorData);
	}

	@Override
	public void onFailed(Request request, HttpResponse httpResponse) {
		super.onFailed(request, httpResponse);
		Map<String, Object> errorData = new HashMap<String, Object>();
		// The HTTP status becomes the code as text; for example, a 404 response is stored as
		// "404".
		String errorCode = Integer.toString(httpResponse.getStatus());
		errorData.put(ErrorDataField.CODE.value(), errorCode);
		errorData.put(ErrorDataField.URL.value(), request.url);
		PropellerSDKAnalytics.instance().sendErrorAnalytics(PropellerSDK.sActivity, Event.REQUEST_USER_VALUES,
				"HTTP request error", errorData);
	}
}
