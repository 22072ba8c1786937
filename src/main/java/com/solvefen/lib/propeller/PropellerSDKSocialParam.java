package com.solvefen.lib.propeller;

/**
 * Enum representing all possible social parameter keys used in Propeller SDK
 */
enum PropellerSDKSocialParam {
	
	/**
	 * Provider key-value name
	 */
	PROVIDER("provider"),
	
	/**
	 * E-mail key-value name
	 */
	EMAIL("email"),
	
	/**
	 * Token key-value name
	 */
	TOKEN("token"),
	
	/**
	 * ID key-value name
	 */
	ID("id"),
	
	/**
	 * Nickname key-value name
	 */
	NICKNAME("nickname"),
	
	/**
	 * Subject key-value name
	 */
	SUBJECT("subject"),
	
	/**
	 * Long message key-value name
	 */
	LONG_MESSAGE("long"),
	
	/**
	 * Short message key-value name
	 */
	SHORT_MESSAGE("short"),
	
	/**
	 * Link url key-value name
	 */
	LINK_URL("link");

	// Private
	private String mValue;

	/**
	 * Constructor
	 * @param value The value of the parameter key
	 */
	private PropellerSDKSocialParam(String value) {
		// Each value is the literal key used in social parameter dictionaries. Renaming one
		// changes which key is produced or read.
		mValue = value;
	}

	/**
	 * Gets the value of the parameter key
	 * @return The value of the parameter key
	 */
	public String value() {
		return mValue;
	}

}
