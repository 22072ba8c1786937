package com.calvotor.gamelib;

/******************************************************************************
 * Aliases to the purpose of the logging output of logs.  This is only a guide.
 *****************************************************************************/
public final class HLDebug
{
    /**
     * These values are passed as log tags to HLOutput.Log. Changing one changes what log filters
     * must match.
     */
    public final static String TAG_GOOGLE_PLAY      = "HL_GOOGLE_PLAY";
    public final static String TAG_NOAH = "HL_NOAH";
    public final static String TAG_ANALYTICS = "HL_ANALYTICS";
    public final static String TAG_ADS = "HL_ADS";
    public final static String TAG_GENERAL = "HL_GENERAL";
    public final static String TAG_NOTIFICATIONS = "HL_NOTIFICATIONS";
    public final static String TAG_SAVE_GAME = "HL_SAVE_GAME";
    public final static String TAG_CLOUD = "HL_CLOUD";
    public final static String TAG_BILLING = "HL_BILLING";
    public final static String TAG_LOGIN = "HL_LOGIN";
    public final static String TAG_SOCIAL = "HL_SOCIAL";
}
