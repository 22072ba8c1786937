package com.solvefen.lib.propeller;

/**
 * Represents a server API 
 */
public class PropellerSDKServerAPI {
	
	// Private
	private String mName;
	/**
	 * In the monitor, a URL is attributed to this API when the URL starts with this prefix.
	 */
	private String mEndPointPrefix;
	
	/**
	 * Designated constructor
	 * @param name The server API name
	 * @param endPointPrefix The server API URL end point prefix. This is used to map the server API.
	 */
	public PropellerSDKServerAPI(String name, String endPointPrefix) {
		mName = name;
		mEndPointPrefix = endPointPrefix;
	}
	
	/**
	 * Gets the server API name
	 * @return The server API name
	 */
	public String name() {
		return mName;
	}
	
	/**
	 * Gets the server API URL endpoint prefix
	 * @return The server API URL endpoint prefix. This is used to map the server API
	 */
	public String endPointPrefix() {
		return mEndPointPrefix;
	}

}
