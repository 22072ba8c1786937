package com.solvefen.lib.propeller;

import android.util.SparseArray;

/**
 * Enum representing Propeller SDK's notification types
 */
public enum PropellerSDKNotificationType {
	
	/**
	 * No notification
	 */
	NONE(0),
	
	/**
	 * Push or local notification
	 */
	ALL(3),
	
	/**
	 * Push notification
	 */
	PUSH(1),
	
	/**
	 * Local notification
	 */
	LOCAL(2);

	// Private
	private static SparseArray<PropellerSDKNotificationType> mValueEnumMap;
	/**
	 * Each constant's value must be unique, because the lookup map keeps only the last constant
	 * put under a given value.
	 */
	private int mValue;
	
	// Initialize map
	static {
		// The map is filled in the static block, which runs after every constant is built, so
		// values() is complete here.
		mValueEnumMap = new SparseArray<PropellerSDKNotificationType>();
		PropellerSDKNotificationType[] types = PropellerSDKNotificationType.values();
        for (PropellerSDKNotificationType type : types) {
        	// Values are small ints (0 to 3), so a SparseArray is enough to map from value to
        	// constant. ALL (3) is the PUSH (1) and LOCAL (2) values added together.
        	mValueEnumMap.put(type.value(), type);
        }
	}
	
	/**
	 * Constructor
	 * @param value The value of the notification type
	 */
	private PropellerSDKNotificationType(final int value) {
		mValue = value;
	}

	/**
	 * Gets the value of the notification type
	 * @return The value of the notification type
	 */
	public int value() {
		return mValue;
	}
	
	/**
	 * Finds a notification type based on its value
	 * @param value The value
	 * @return If successful, returns the corresponding notification type; otherwise `null`
	 */
	public static PropellerSDKNotificationType findByValue(int value) {
		// Any value other than 0, 1, 2 or 3 yields null rather than an exception.
		return mValueEnumMap.get(value);
	}
	
}
