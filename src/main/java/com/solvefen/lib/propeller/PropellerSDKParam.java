package com.solvefen.lib.propeller;

/**
 * Enum representing all possible dictionary parameter keys used in Propeller SDK
 */
enum PropellerSDKParam {
	
	/**
	 * Action key key-value name
	 */
	SDK_ACTION("sdkAction"),
	
	/**
	 * Launcher version key-value name
	 */
	LAUNCHER_VERSION("launcherVersion"),
	
	/**
	 * Tournament ID key-value name
	 */
	TOURNAMENT_ID("tournamentID"),
	
	/**
	 * Match ID key-value name
	 */
	MATCH_ID("matchID"),
	
	/**
	 * Game ID key-value name
	 */
	GAME_ID("gameID"),
	
	/**
	 * Game secret key-value name
	 */
	GAME_SECRET("gameSecret"),
	
	/**
	 * Game version key-value name
	 */
	GAME_VERSION("gameVersion"),

	/**
	 * Game build key-value name
	 */
	GAME_BUILD("gameBuild"),
	
	/**
	 * Score key-value name
	 */
	SCORE("score"),
	
	/**
	 * Params key-value name
	 */
	PARAMS("params"),
	
	/**
	 * Development key-value name
	 */
	DEVELOPMENT("development"),

	/**
	 * Optimize key-value name
	 */
	OPTIMIZE("optimize"),

	/**
	 * Platform version key-value name
	 */
	PLATFORM_VERSION("platform"),
	
	/**
	 * OS type key-value name
	 */
	OS_TYPE("os"),

	/**
	 * OS version key-value name
	 */
	OS_VERSION("osVersion"),
	
	/**
	 * Website URL key-value name
	 */
	WEBSITE("url"),

	/**
	 * Message key-value name
	 */
	MESSAGE("message"),

	/**
	 * Whitelist URL key-value name
	 */
	WHITELIST("whitelist"),
	
	/**
	 * Orientation key-value name
	 */
	ORIENTATION("gameOrientation"),

	/**
	 * Device ID key-value name
	 */
	DEVICE_ID("deviceID"),
	
	/**
	 * Language code key-value name
	 */
	LANG_CODE("lang"),
	
	/**
	 * Notification provider key-value name
	 */
	NOTIFICATION_PROVIDER("notificationProvider"),
	
	/**
	 * Notification token key-value name
	 */
	NOTIFICATION_TOKEN("notificationToken"),

	/**
	 * Notification version key-value name
	 */
	NOTIFICATION_VERSION("notificationVersion"),
	
	/**
	 * Screen dimension 1 key-value name
	 */
	SCREEN_DIMENSION_1("screenD1"),
	
	/**
	 * Screen dimension 2 key-value name
	 */
	SCREEN_DIMENSION_2("screenD2"),

	/**
	 * Screen density key-value name
	 */
	SCREEN_DENSITY("pixelDensity"),
	
	/**
	 * Sound ID key-value name
	 */
	SOUND_ID("soundID"),
	
	/**
	 * Target email address key-value name
	 */
	EMAIL_TARGET("email"),
	
	/**
	 * Subject key-value name
	 */
	EMAIL_SUBJECT("subject"),
	
	/**
	 * Email body (text) key-value name
	 */
	EMAIL_BODY("body"),
	
	/**
	 * Params JSON key-value name
	 */
	PARAMS_JSON("paramsJSON"),
	
	/**
	 * Width key-value name
	 */
	WIDTH("width"),

	/**
	 * Height key-value name
	 */
	HEIGHT("height"),

	/**
	 * Scale key-value name
	 */
	SCALE("scale"),
	
	/**
	 * Callback key-value name
	 */
	CALLBACK("callback"),

	/**
	 * Long message key-value name
	 */
	LONG_MESSAGE("long"),
	
	/**
	 * Short message key-value name
	 */
	SHORT_MESSAGE("short"),
	
	/**
	 * Link key-value name
	 */
	LINK("link"),
	
	/**
	 * Picture key-value name
	 */
	PICTURE("picture"),
	
	/**
	 * Host login information key-value name
	 */
	HOST_LOGIN("hostLogin"),
	
	/**
	 * Allow cache information key-value name
	 */
	ALLOW_CACHE("allowCache"),
	
	/**
	 * Enable setting key-value name
	 */
	ENABLE("enable"),
	
	/**
	 * Cache-bust setting key-value name
	 */
	CACHE_BUST("bust"),
	
	/**
	 * User present setting key-value name
	 */
	USER_PRESENT("userPresent"),
	
	/**
	 * Analytics ID key-value name
	 */
	ANALYTICS_ID("analyticsID"),
	
	/**
	 * Request garbage collection key-value name
	 */
	REQUEST_GARBAGE_COLLECTION("requestGC"),
	
	/**
	 * Build number key-value name
	 */
	BUILD_NUMBER("buildNumber"),
	
	/**
	 * My turn key-value name
	 */
	MY_TURN("myturn"),
	
	/**
	 * Status key-value name
	 */
	STATUS("status"),
	
	/**
	 * Amount key-value name
	 */
	AMOUNT("amount"),
	
	/**
	 * Country code key-value name
	 */
	COUNTRY_CODE("countryCode"),
	
	/**
	 * Longer-side screen resolution key-value name
	 */
	RESOLUTION_LONG("resolutionL"),

	/**
	 * Shorter-side screen resolution key-value name
	 */
	RESOLUTION_SHORT("resolutionS"),
	
	/**
	 * Timezone key-value name
	 */
	TIMEZONE("timezone"),
	
	/**
	 * User conditions information key-value name
	 */
	USER_CONDITIONS("conditions"),
	
	/**
	 * User conditions information for automatics key-value name
	 */
	USER_CONDITIONS_AUTOS("autos"),

	/**
	 * Version key-value name
	 */
	VERSION("version"),

	/**
	 * Type key-value name
	 */
	TYPE("type");
	
	// Private
	private String mValue;
	
	/**
	 * Constructor
	 * @param value The value of the parameter key
	 */
	private PropellerSDKParam(String value) {
		// Each value is the literal key used in parameter dictionaries, so changing a string
		// changes the data that is produced or read.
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
