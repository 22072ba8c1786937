package com.solvefen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum representing all possible social actions used in Propeller SDK
 */
enum PropellerSDKSocialAction {

	/**
	 * Social login
	 */
	LOGIN("login"),
	
	/**
	 * Social invite
	 */
	INVITE("invite"),
	
	/**
	 * Social share
	 */
	SHARE("share");

	// Private
	private static Map<String, PropellerSDKSocialAction> mValueEnumMap;
	private String mValue;
	
	// Initialize map
	static {
		mValueEnumMap = new HashMap<String, PropellerSDKSocialAction>();
		PropellerSDKSocialAction[] values = PropellerSDKSocialAction.values();
        for (PropellerSDKSocialAction value : values) {
        	// Raw values must be unique. A duplicate would make the later constant replace the
        	// earlier one in the map.
        	mValueEnumMap.put(value.value(), value);
        }
	}
	
	/**
	 * Constructor
	 * @param value The raw value of the action
	 */
	private PropellerSDKSocialAction(String value) {
		mValue = value;
	}
	
	/**
	 * Gets the raw value of the action
	 * @return The raw value of the action
	 */
	public String value() {
		return mValue;
	}
	
	/**
	 * Finds a social action based on its raw value
	 * @param value The raw value
	 * @return If found returns the corresponding social action; otherwise returns `null`
	 */
	public static PropellerSDKSocialAction findByValue(String value) {
		// Returns null for an unknown value. The match is exact and case sensitive.
		return mValueEnumMap.get(value);
	}
	
}
