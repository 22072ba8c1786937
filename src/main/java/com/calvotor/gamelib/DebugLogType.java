/*
 * Enumerates debug log categories, each bound at construction to a fixed tag string.
 */
package com.calvotor.gamelib;

public enum DebugLogType
{
    Log_General         ("DASH_GENERAL"),
    Log_Billing         ("DASH_BILLING"),
    Log_Social          ("DASH_SOCIAL"),
    Log_GooglePlay      ("DASH_GPG"),
    Log_SaveGame        ("SAVEGAME"),
    Log_MoPub           ("DASH_MOPUB"),
    Log_Ads             ("DASH_ADS"),
    Log_Push            ("DASH_PUSH"),
    Log_Unity           ("DASH_UNITY");

    private final String  m_value;
    private DebugLogType(String val) { m_value = val; }

    /**
     * Returns the tag, not the constant name, so Log_GooglePlay prints as DASH_GPG.
     */
    public String toString()           { return m_value;}     // show string value
}
