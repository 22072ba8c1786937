/*
 * Three outcomes of a user action, paired with plain integer codes for the ad unit involved.
 * getActionName turns a code into a readable label, and valueOf(int) turns an ordinal back into a
 * result.
 */
package com.nativex.monetization.enums;

/**
 * SDKResult enum describes the possible results of actions taken by the user. 
 */
public enum SDKResult {
	ACTION_COMPLETE, 
	LEAVING_APPLICATION, 
	ACTION_FAILED;
	
	/**
	 * The type codes are plain ints kept apart from the enum values, and each of 0 to 12 is used
	 * once; the deprecated codes still get labels in getActionName.
	 */
	public static final int TYPE_INVALID = 0;
	public static final int TYPE_NATIVE_OFFERWALL = 1;
	public static final int TYPE_WEB_OFFERWALL = 2;
	public static final int TYPE_FEATURED_ALERT = 3;
	
	@Deprecated
	public static final int TYPE_FEATURED_BANNER = 4;
	
	@Deprecated
	public static final int TYPE_FEATURED_INTERSTITIAL = 12;
	
	public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 5;
	
	@Deprecated
	public static final int TYPE_INTERSTITIAL = 6;	
	
	@Deprecated
	public static final int TYPE_NON_REWARD_BANNER = 7;
	
	@Deprecated
	public static final int TYPE_NON_REWARD_FEATURED_ALERT = 8;
	
	public static final int TYPE_CURRENCY_DIALOG = 9;
	public static final int TYPE_RATE_APP = 10;
	public static final int TYPE_UPGRADE_APP = 11;
	
	/**
	 * Unboxing action means a null argument throws NullPointerException; 0 and any code outside 1
	 * to 12 fall to the default, so 13 gives "Invalid action".
	 */
	public static String getActionName(Integer action) {
		switch (action) {
		case 1:
			return "Native offerwall";
		case 2:
			return "Web Offerwall";
		case 3:
			return "Featured Alert";
		case 4:
			return "Banner";
		case 5:
			return "Non-Reward Web Offerwall";
		case 6:
			return "Interstitial";
		case 7:
			return "Non-Reward Banner";
		case 8:
			return "Non-Reward Featured Alert";
		case 9:
			return "Currency Redemption";
		case 10:
			return "Rate app";
		case 11:
			return "Upgrade app";
		case 12:
			return "Featured Interstitial";
		default:
			return "Invalid action";
		}
	}
	
	/**
	 * Scans values() one by one, so 1 yields LEAVING_APPLICATION, while a negative number or 3 or
	 * more yields null.
	 */
	public static SDKResult valueOf(int ordinal) {
			for (int i = 0; i < SDKResult.values().length; i++) {
				if (SDKResult.values()[i].ordinal() == ordinal) {
					return SDKResult.values()[i];
				}
			}
			
			return null;
	}
}
