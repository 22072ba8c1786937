/*
 * Lists the action names exchanged between the client and a control page, each tied to its wire
 * string. A static map built once at class load turns an incoming string back into its constant
 * through findByValue.
 */
package com.solvefen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

/**
 * Actions between Client and Control Page
 * 
 * 
 */
 enum PropellerSDKAction {
	 LAUNCH("launch"),
	 RESULT("result"),
	 RELOAD("reload"),
	 LOGOUT("logout"),
	 DISMISS("dismiss"),
	 RESPOND("respond"),
	 FAILED("failed"),
	 SET_USER_DETAIL("setuserdetail"),
	 PLAY_SOUND("playsound"),
	 LOADED("loaded"),
	 READY("ready"),
	 WHITELIST("whitelist"),
	 WEBSITE("website"),
	 EMAIL("email"),
	 LOG("log"),
	 INTERRUPTABLE("interruptable"),
	 INTERRUPTIBLE("interruptible"),
	 CREDENTIALS("getCredentials"),
	 SOCIAL_LOGIN("sociallogin"),
	 SOCIAL_INVITE("socialinvite"),
	 SOCIAL_SHARE("socialshare"),
	 MEMORY_DUMP("memoryDump"),
	 CHALLENGE_COUNT("challengecount"),
	 RESULT_POST("resultpost"),
	 SPLASH("splash"),
	 LOAD_UPDATE("loadedamount"),
	 CONFIGURATION("configuration");

	 /**
	  * Filled from values() in the static block below. Each wire string is distinct, so no
	  * constant overwrites another.
	  */
	 private static Map<String, PropellerSDKAction> mValueEnumMap;

	 static {
		 mValueEnumMap = new HashMap<String, PropellerSDKAction>();
		 PropellerSDKAction[] dataValues = PropellerSDKAction.values();
		 for (PropellerSDKAction dataValue : dataValues) {
			 mValueEnumMap.put(dataValue.value(), dataValue);
		 }
	 }
		
	private String mValue;
	
	PropellerSDKAction(String value) {
		mValue = value;
	}
	
	public String value() {
		return mValue;
	}
	
	/**
	 * The lookup is exact and case-sensitive, so "getcredentials" does not find CREDENTIALS.
	 * Unknown strings and null return null instead of throwing.
	 */
	public static PropellerSDKAction findByValue(String value) {
		return mValueEnumMap.get(value);
	}	 
}
