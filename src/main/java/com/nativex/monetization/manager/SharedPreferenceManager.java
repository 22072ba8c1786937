package com.nativex.monetization.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nativex.common.Log;
import com.nativex.monetization.enums.Language;

/**
 * SharedPreferenceManager manages a singleton that handles storing and loading objects from shared preferences.
 *
 */
public class SharedPreferenceManager {
	//  Don't touch the constant string values.
	public static final String PREVIOUS_SESSION_ID = "PreviousSessionIdString";
	/**
	 * These strings are the stored keys, so renaming one orphans data already saved under the old
	 * key.
	 */
	public static final String PREVIOUS_SESSION_END_TIME = "PreviousSessionEndTime";
	public static final String AVAILABLE_BALANCE_RESPONSE = "AvailableBalanceResponse";
	public static final String SELECTED_CURRENCY_NAME = "SelectedCurrencyName";
	/**
	 * The key is spelled this way on purpose to match data already stored; correcting it would
	 * lose cached redeem balances.
	 */
	public static final String CACHED_REDEEM_BALANCE = "CahcedRedeemBalance";
	public static final String CACHED_GET_BALANCES = "CachedGetBalances";	
	public static final String PREF_INTERSTITIAL_BODY = "InterstitialBody";
	public static final String PREF_INTERSTITIAL_URL = "InterstitialUrl";
	public static final String PREF_LANGUAGE = "Language";
	
	/**
	 * The shared preferences identifier used to identify shared preference with this name in the system managing all
	 * of the shared preferences.
	 */
	public static final String sharedPrefsIdentifier = "com.nativex.monetization";
	
	/**
	 * Shared by every instance; only the first constructor call with a non-null result fills it,
	 * until release() clears it.
	 */
	private static SharedPreferences sharedPreferences = null;
	
	/**
	 * Constructs instance of SharedPreferenceManager, however no instance creation is necessary as this class handles
	 * a pseudo-singleton already.
	 */
	public SharedPreferenceManager() {
		this(null);
	}
	
	/**
	 * Constructs instance of SharedPreferenceManager with a context from which the shared general preferences system should grab the
	 * content values. This only needs to be done once during the lifetime of the application if and only if there is no other 
	 * shared preference manager instance.
	 */
	public SharedPreferenceManager(Context context) {
		// With no context given, falls back to the shared data manager's context; if that is also
		// null, getSharedPreferences throws.
		if (context == null) {
			context = MonetizationSharedDataManager.getContext();
		}
		
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
		}
		// Runs on every construction, even when preferences were already loaded, so the advertiser
		// preferences are initialized too.
		com.nativex.advertiser.SharedPreferenceManager.initialize(context);
	}

	/**
	 * Stores the previous session id string.
	 * @param sessionId String that is the session id.
	 */
	public void storePreviousSessionId(String sessionId) {
		// All writes use commit(), which writes synchronously on the calling thread; calling
		// before construction throws NullPointerException.
		sharedPreferences.edit().putString(PREVIOUS_SESSION_ID, sessionId).commit();
	}

	/**
	 * Returns the previous session id string. The return object may be null.
	 * @return Previous session id string
	 */
	public String getPreviousSessionId() {
		return sharedPreferences.getString(PREVIOUS_SESSION_ID, null);
	}

	/**
	 * Stores the available balance response object.
	 * @param availableBalanceResponse Object containing the information response.
	 */
	public void storeAvailableBalanceResponse(String availableBalanceResponse) {
		sharedPreferences.edit().putString(AVAILABLE_BALANCE_RESPONSE, availableBalanceResponse).commit();
	}

	/**
	 * Gets the available balance response object provided the response has been set.
	 * @return Available balance response
	 */
	public String getAvailableBalanceResponse() {
		String response = sharedPreferences.getString(AVAILABLE_BALANCE_RESPONSE, null);
		return response;
	}

	/**
	 * Stores the previous session end time
	 * @param UtcDateTime Previous session end time in UTC.
	 */
	public void storePreviousSessionEndTime(String UtcDateTime) {
		sharedPreferences.edit().putString(PREVIOUS_SESSION_END_TIME, UtcDateTime).commit();
	}

	/**
	 * Gets the previous session end time provided it has been set.
	 * @return Previous session end time.
	 */
	public String getPreviousSessionEndTime() {
		// The value is stored raw, and wrapped on read, e.g. "1400000000000" becomes
		// "/Date(1400000000000)/".
		String response = sharedPreferences.getString(PREVIOUS_SESSION_END_TIME, null);
		if (response != null) {
			response = "/Date(" + response + ")/";
		}
		return response;
	}

	/**
	 * Checks whether there is a previous session end time stored.
	 * @return True if there is a stored previous session end time, false otherwise.
	 */
	public boolean hasPreviousSessionEndTime() {
		// Goes through the wrapping getter, but it only adds text around a non-null value, so the
		// null check is unaffected.
		return (getPreviousSessionEndTime() != null);
	}

	/**
	 * Removes the stored available balance response.
	 */
	public void clearStoredDeviceBalance() {
		sharedPreferences.edit().remove(AVAILABLE_BALANCE_RESPONSE).commit();
	}

	/**
	 * Gets the user's currently selected currency name.
	 * @return The name of the currently selected currency.
	 */
	public String getSelectedCurrencyName() {
		// Returns "" rather than null when nothing is stored; use hasSelectedCurrencyName to tell
		// an unset name apart.
		return sharedPreferences.getString(SELECTED_CURRENCY_NAME, "");
	}

	/**
	 * Stores the name of the currency selected by the user.
	 * @param currencyName The name of the selected currency
	 */
	public void storeSelectedCurrencyName(String currencyName) {
		sharedPreferences.edit().putString(SELECTED_CURRENCY_NAME, currencyName).commit();
	}

	/**
	 * Removes the name of the selected currency.
	 */
	public void clearSelectedCurrencyName() {
		sharedPreferences.edit().remove(SELECTED_CURRENCY_NAME).commit();
	}

	/**
	 * Checks if there is a selected currency name.
	 * @return True if a currency name has been stored, false otherwise.
	 */
	public boolean hasSelectedCurrencyName() {
		return (sharedPreferences.getString(SELECTED_CURRENCY_NAME, null) != null);
	}

	/**
	 * Stores the redeemBalanceRespons string, or removes it if null.
	 * @param redeemBalanceRespons
	 */
	public void storeRedeemBalance(String redeemBalanceRespons) {
		// A null response removes the key instead of storing null, so loadRedeemBalance then
		// returns null.
		SharedPreferences.Editor edit = sharedPreferences.edit();
		if (redeemBalanceRespons == null) {
			edit.remove(CACHED_REDEEM_BALANCE);
		} else {
			edit.putString(CACHED_REDEEM_BALANCE, redeemBalanceRespons);
		}
		edit.commit();
	}

	/**
	 * Loads the redeemBalance string.
	 * @return redeemBalance string.
	 */
	public String loadRedeemBalance() {
		return sharedPreferences.getString(CACHED_REDEEM_BALANCE, null);
	}

	/**
	 * Stores the GetBalancesResponse string, or removes it if null.
	 * @param getBalancesResponse
	 */
	public void storeBalances(String getBalancesResponse) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		if (getBalancesResponse == null) {
			edit.remove(CACHED_GET_BALANCES);
		} else {
			edit.putString(CACHED_GET_BALANCES, getBalancesResponse);
		}
		edit.commit();
	}

	/**	 
	 * Loads the GetBalancesResponse string.
	 * @return GetBalancesResponse string.
	 */
	public String loadBalances() {
		return sharedPreferences.getString(CACHED_GET_BALANCES, null);
	}
	
	/**
	 * False before the first construction and again after release().
	 */
	public static boolean isInitialized() {
		return sharedPreferences != null;
	}
	
	/**
	 * Stores the url and body of a fetched interstitial.
	 * @param url the url of the interstitial to load
	 * @param body the body of the interstitial to load
	 */
	public void storeInterstitial(String url, String body) {
		// Body and URL go in one commit so they are written together; exceptions, including an
		// uninitialized manager, are only logged.
		try {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(PREF_INTERSTITIAL_BODY, body);
			edit.putString(PREF_INTERSTITIAL_URL, url);
			edit.commit();
		} catch (Exception e){
			Log.e("SharedPreferenceManager: Exception caught while storing interstitial data.");
		}
	}
	
	public String loadInterstitialBody() {
		String body = null;
		
		try {
			body = sharedPreferences.getString(PREF_INTERSTITIAL_BODY, null);
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while loading interstitial body", e);
		}
		
		return body;
	}
	
	public String loadInterstitialUrl() {
		String url = null;
		
		try {
			url = sharedPreferences.getString(PREF_INTERSTITIAL_URL, null);
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while loading interstitial url", e);
		}
		
		return url;
	}
	
	public void clearInterstitialData() {		
		try {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.remove(PREF_INTERSTITIAL_BODY);
			edit.remove(PREF_INTERSTITIAL_URL);
			edit.commit();
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while clearing interstitial data", e);
		}
	}

	/**
	 * A null language throws inside the try and is only logged; nothing is stored.
	 */
	public void storeLanguage(Language language) {
		try {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(PREF_LANGUAGE, language.toString());
			edit.commit();
		} catch(Exception e) {
			Log.e("SharedPreferenceManager: Exception caught while storing interstitial data.");
		}
	}
	
	public String getLanguge() {
		// Defaults to the English constant's string form when no language has been stored.
		return sharedPreferences.getString(PREF_LANGUAGE, Language.ENGLISH.toString());
	} 
	
	/**
	 * Clears the static preferences, so the next instance re-reads them from its context, and
	 * releases the advertiser preferences too.
	 */
	public static void release() {
		sharedPreferences = null;
		com.nativex.advertiser.SharedPreferenceManager.release();
	}
}
