package com.calvotor.hlsdk.identification;

/**
 * The platforms the SDK reports events from, with the short code that goes into each event.
 */
public final class Platform
{
    public enum Type
    {
        ANDROID("and");

        private final String mShortCode;

        Type(String shortCode)
        {
            mShortCode = shortCode;
        }
    }

    public static String getShortCode(Type platform)
    {
        return platform.mShortCode;
    }
}
