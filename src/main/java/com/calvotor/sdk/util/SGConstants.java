/*
 * Holds fixed values shared across the SDK: gender codes, network-type codes, a size limit, intent
 * action names and the addresses of the backend services.
 */
package com.calvotor.sdk.util;

public final class SGConstants {

	//unmodifiable
	public static final String FEMALE = "F";
	public static final String MALE = "M";
	public static final String SDK_VERSION = "1.0";
	
	/**
	 * Network types are bytes, with -1 when the type cannot be determined.
	 */
	public static final byte NETWORK_UNKNOWN = -1;
	public static final byte NETWORK_WIFI = 0;
	public static final byte NETWORK_MOBILE = 1;

	public static final int SEGA_FACEBOOK_EXT_TYPE = 1;
	/**
	 * Evaluates to 40960.
	 */
	public static final int SGMETRICSDATASIZE = 40*1024;
	
	public static final String URL_SEPARATOR = "/"; 
	/**
	 * Package.toString() returns "package com.calvotor.sdk.util", so this action string starts with
	 * that text, space included, and not with the bare package name.
	 */
	public static final String INTENT_FACEBOOK = SGConstants.class.getPackage() + ".intent.action.fb";
	public static final String INTENT_WEB = SGConstants.class.getPackage() + ".intent.action.web";

	public static final String SEGA_ID_LAYER_PROTOCOL = "http://";
	public static final String SEGA_ID_LAYER_HOST = "pages.publisher.example";
	/**
	 * Host root with a trailing separator; the paths below are appended to it directly, so they
	 * start without one.
	 */
	public static final String SEGA_ID_LAYER_DNS = SEGA_ID_LAYER_PROTOCOL + SEGA_ID_LAYER_HOST + URL_SEPARATOR ;
	public static final String SEGA_ID_LAYER_CONTEXT = "layer";
	public static final String SEGA_ID_LAYER_LOGIN_CTX = "in";
	public static final String SEGA_ID_LAYER_LOGOUT_CTX = "out";
	/**
	 * Built as root, layer, default/en and success, giving the path layer/default/en/success under
	 * the id-layer host; the failure alert differs only in its last segment.
	 */
	public static final String SEGA_ID_LAYER_SUCCESS_ALERT = SEGA_ID_LAYER_DNS + SEGA_ID_LAYER_CONTEXT + URL_SEPARATOR + "default/en" + URL_SEPARATOR + "success";
	public static final String SEGA_ID_LAYER_FAILURE_ALERT =  SEGA_ID_LAYER_DNS + SEGA_ID_LAYER_CONTEXT + URL_SEPARATOR + "default/en" + URL_SEPARATOR + "error";

	public static final String SEGA_AES_KEY = "YOUR_AES_KEY";

	/**
	 * Separate from SDK_VERSION above; the two hold different values.
	 */
	public static final String SEGA_SDK_VERSION= "2.1.8";
	public static final String SEGA_MORE_GAMES_HOST = "mmp.publisher.example";
	/**
	 * Reuses the id-layer protocol, so it changes along with SEGA_ID_LAYER_PROTOCOL.
	 */
	public static final String SEGA_MORE_GAMES_DNS = SEGA_ID_LAYER_PROTOCOL + SEGA_MORE_GAMES_HOST + URL_SEPARATOR ;
	
	/**
	 * The identity endpoints share one host and differ only in their short path.
	 */
	public static final String SEGA_REGISTRATION_URL = "https://im.publisher.example/rg3";
	public static final String SEGA_IDM_URL = "https://im.publisher.example/i2";
	public static final String SEGA_LOGIN_URL = "https://im.publisher.example/li";
	public static final String SEGA_LOGOUT_URL = "https://im.publisher.example/lo";
	public static final String SEGA_UPDATE_PROFILE_URL = "https://im.publisher.example/up";
	public static final String SEGA_METRICS_URL = "http://data.publisher.example/mtrs";
	public static final String SEGA_FORGOT_PASSWORD_URL="https://im.publisher.example/fp";
	public static final String SEGA_DFS_URL = "https://im.publisher.example/drd";
	public static final String SEGA_FBCONNECT_URL = "https://im.publisher.example/xli";
	public static final String SEGA_RESEND_VERIFICATION_EMAIL_URL = "https://im.publisher.example/rve";

	public static final String SEGA_GET_LB_URL = "https://lb.publisher.example/lb";
	public static final String SEGA_LB_GET_FRIENDS_SCORE_URL = "https://lb.publisher.example/flb";
	public static final String SEGA_LB_RECORD_SCORE_URL = "https://lb.publisher.example/rs";

	public static final String SEGA_REWARDS_SERVICE_URL = "https://rv.publisher.example/rwd";
	public static final String SEGA_REWARDS_ACKNOWLEDGEMENT_URL = "https://rv.publisher.example/rwdak";


	/**
	 * Push registration and push content live on different hosts.
	 */
	public static final String SEGA_PUSH_REGISTRATION_URL = "https://pnweb.publisher.example/device/register";
	public static final String SEGA_PUSH_CONTENT_URL = "http://pn.publisher.example/device/content";
}
