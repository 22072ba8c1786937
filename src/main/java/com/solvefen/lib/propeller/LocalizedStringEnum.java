package com.solvefen.lib.propeller;

/**
 * Enumeration for localized string replacements
 * 
 * 
 */
public enum LocalizedStringEnum {

	LSE_Timeout,

	LSE_Close,

	LSE_Yes,

	LSE_No,
	
	LSE_Network_Error,

	//Connect social input
	LSE_Connect_Social

}
