/*
 * Keeps one process-wide last error code; the shown callers set it only on failure, so it holds
 * the latest failure until overwritten.
 */
package com.calvotor.hlsdk.error;

public class Error {
	private static Type sLastError = Type.NONE;
	
	public static Type getLastError() {
		return sLastError;
	}
	
	public static void setLastError(final Type aError) {
		sLastError = aError;
	}
	
	public enum Type {
		NONE,
		INVALID_PARAMETERS,
		ALREADY_INITIALISED,
		NOT_INITIALISED,
		NO_DATA,
		DATA_ALREADY_PRESENT,
		OUT_OF_MEMORY,
		EXCEPTION,
		NO_IDENTIFIERS,
		NOT_REGISTERED,
		DUPLICATE_DATA,
		CORRUPT_DATA,
		NOT_IN_SESSION
	}
}
