package com.valdelix.hlcompliance;

import android.net.Uri;

public class AmazonAgeVerificationRoute
{
    /**
     * The content provider authority queried for age data.
     */
    private static final String AUTHORITY = "amzn_appstore";
    private static final String PATH = "/getUserAgeData";

    private static final Uri s_testUri = Uri.parse("content://" + AUTHORITY + PATH);

    public static Uri getUri()
    {
        return s_testUri;
    }
}
