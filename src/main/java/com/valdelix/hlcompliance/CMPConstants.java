/*
 * Method names sent with UnitySendMessage to the CMP listener object when consent is requested,
 * succeeds or fails.
 */
package com.valdelix.hlcompliance;

public final class CMPConstants
{
    public static final String OnCMPRequestedConsent = "Native_OnRequestedConsent";
    public static final String OnCMPSuccessEvent = "Native_OnRequestConsentSuccess";
    public static final String OnCMPErrorEvent = "Native_OnRequestConsentError";
}
