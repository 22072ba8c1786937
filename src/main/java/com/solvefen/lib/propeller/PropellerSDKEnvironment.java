/*
 * Defines fixed sets of server endpoints, one set per constant, from which the SDK's API URLs are
 * read. The DEBUG constant's URLs start empty and are filled at runtime. The setDebugEnvironment
 * overloads write into DEBUG's fields, either copying another constant's seven URLs or taking
 * seven explicit ones, so DEBUG is shared mutable state seen by every later reader. findByValue
 * resolves a display value through a map built once in the static initializer. toString produces a
 * lowercase label, deriving it for DEBUG from DEBUG's online SDK URL.
 */
package com.solvefen.lib.propeller;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

enum PropellerSDKEnvironment {

    PRODUCTION  (
        "Production",
        "https://api.sdkhost.example/sdk/",
        "https://api.sdkhost.example/api/v1",
        "https://api.sdkhost.example/api/v1",
        "https://challenge.sdkhost.example/v1",
        "https://cdn.sdkhost.example/api/v1",
        "https://transaction.sdkhost.example/api",
        "https://api.sdkhost.example/api/v2",
        "UA-XXXXXXXX-2"
    ),
    SANDBOX     (
        "Sandbox",
        "https://api-sandbox.sdkhost.example/sdk/",
        "https://api-sandbox.sdkhost.example/api/v1",
        "https://api-sandbox.sdkhost.example/api/v1",
        "https://challenge-sandbox.sdkhost.example/v1",
        "https://cdn-sandbox.sdkhost.example/api/v1",
        "https://transaction-sandbox.sdkhost.example/api",
        "https://api-sandbox.sdkhost.example/api/v2",
        "UA-XXXXXXXX-4"
    ),
    INTERNAL    (
        "Internal",
        "https://api-internal.sdkhost.example/sdk/",
        "https://api-internal.sdkhost.example/api/v1",
        "https://api-internal.sdkhost.example/api/v1",
        "https://challenge-internal.sdkhost.example/v1",
        "https://cdn-internal.sdkhost.example/api/v1",
        "https://transaction-internal.sdkhost.example/api",
        "https://apiv2-internal.sdkhost.example/api/v2",
        "UA-XXXXXXXX-6"
    ),
    /**
     * DEBUG's URLs stay empty until a setDebugEnvironment call succeeds; neither overload changes
     * its analytics id.
     */
    DEBUG       (
        "Debug",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "DEBUG"
    );

    /* --- members --- */

    private static Pattern
        PATTERN_ONLINE_SDK_URL      = Pattern.compile("([^\\/\\.-]*)\\.sdkhost\\.example([^\\/]*)", Pattern.CASE_INSENSITIVE);
    /**
     * Keyed by value(), such as "Sandbox", so lookups are case-sensitive; filled by the static
     * block below.
     */
    private static Map<String, PropellerSDKEnvironment>
        mValueEnumMap               = new HashMap<String, PropellerSDKEnvironment>();

    private String mValue;
    private String mOnlineSdkUrl;
    private String mFuelApiUrl;
    private String mTournamentApiUrl;
    private String mChallengeApiUrl;
    private String mCdnApiUrl;
    private String mTransactionApiUrl;
    private String mDynamicsApiUrl;
    private String mAnalyticsId;
    
    /* --- constructors --- */

    static {
        // Enum constants are constructed before this block runs, so values() is complete here and
        // every constant, DEBUG included, gets an entry.
        for (PropellerSDKEnvironment action : values()) {
            mValueEnumMap.put(action.value(), action);
        }
    }

    private PropellerSDKEnvironment(String value, String serverUrl, String fuelUrl, String tournamentUrl, String challengeUrl, String cdnUrl, String transactionUrl, String dynamicsUrl, String analyticsId) {
        mValue = value;
        mOnlineSdkUrl = serverUrl;
        mFuelApiUrl = fuelUrl;
        mTournamentApiUrl = tournamentUrl;
        mChallengeApiUrl = challengeUrl;
        mCdnApiUrl = cdnUrl;
        mTransactionApiUrl = transactionUrl;
        mDynamicsApiUrl = dynamicsUrl;
        mAnalyticsId = analyticsId;
    }

    /* --- methods --- */

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        String displayName;
        if (this != DEBUG) {
            // Non-debug constants use their value, so SANDBOX gives "sandbox".
            displayName = value().toLowerCase();
        } else {
            Matcher matcher = PATTERN_ONLINE_SDK_URL.matcher(mOnlineSdkUrl);
            if (!matcher.find()) {
                displayName = "";
            } else {
                StringBuilder result = new StringBuilder();

                String subdomain = null;
                try {
                    subdomain = matcher.group(1);
                } catch (Exception e) {
                    // lets catch the null pointer issue below
                }
                // A bare "api" label, as in the production URL, is replaced by "Production", which
                // becomes "production" after lowercasing.
                if (TextUtils.isEmpty(subdomain) || subdomain.equalsIgnoreCase("api")) {
                    subdomain = PRODUCTION.value();
                }
                result.append(subdomain.toLowerCase());

                String port = null;
                try {
                    port = matcher.group(2);
                } catch (Exception e) {
                    // lets catch the null pointer issue below
                }
                if (port == null) {
                    port = "";
                }
                // The tail keeps any port, so a host written as "box.sdkhost.example:8080" yields
                // "box:8080".
                result.append(port.toLowerCase());

                displayName = result.toString();
            }
        }
        return displayName;
    }

    /* --- properties --- */

    public String value() {
        return mValue;
    }

    public String onlineSdkUrl() {
        return mOnlineSdkUrl;
    }

    public String fuelApiUrl() {
        return mFuelApiUrl;
    }

    public String tournamentApiUrl() {
        return mTournamentApiUrl;
    }

    public String challengeApiUrl() {
        return mChallengeApiUrl;
    }

    public String cdnApiUrl() {
        return mCdnApiUrl;
    }

    public String transactionApiUrl() {
        return mTransactionApiUrl;
    }

    public String dynamicsApiUrl() {
        return mDynamicsApiUrl;
    }

    public String analyticsId() {
        return mAnalyticsId;
    }

    /* --- static methods --- */

    @SuppressLint("DefaultLocale")
    public static boolean setDebugEnvironment(String environment) {
        boolean result = false;
        if (!TextUtils.isEmpty(environment)) {
            // Normalizes the name to the stored capitalization, so "SANDBOX" and "sandbox" both
            // become "Sandbox" and match the map.
            environment = Character.toUpperCase(environment.charAt(0)) + environment.substring(1).toLowerCase();
            PropellerSDKEnvironment propellerSDKEnvironment = findByValue(environment);
            if (propellerSDKEnvironment != null) {
                // Only the seven URLs are copied; DEBUG keeps its own value and analytics id. An
                // unknown name leaves DEBUG untouched and returns false.
                DEBUG.mOnlineSdkUrl = propellerSDKEnvironment.onlineSdkUrl();
                DEBUG.mFuelApiUrl = propellerSDKEnvironment.fuelApiUrl();
                DEBUG.mTournamentApiUrl = propellerSDKEnvironment.tournamentApiUrl();
                DEBUG.mChallengeApiUrl = propellerSDKEnvironment.challengeApiUrl();
                DEBUG.mCdnApiUrl = propellerSDKEnvironment.cdnApiUrl();
                DEBUG.mTransactionApiUrl = propellerSDKEnvironment.transactionApiUrl();
                DEBUG.mDynamicsApiUrl = propellerSDKEnvironment.dynamicsApiUrl();
                result = true;
            }
        }
        return result;
    }

    public static boolean setDebugEnvironment(String onlineSdkUrl, String fuelApiUrl, String tournamentApiUrl, String challengeApiUrl, String cdnApiUrl, String transactionApiUrl, String dynamicsApiUrl) {
        boolean result;
        // All seven URLs must be non-empty or nothing is written, so this overload never leaves
        // DEBUG with a partial set.
        if (
            !TextUtils.isEmpty(onlineSdkUrl)
            && !TextUtils.isEmpty(fuelApiUrl)
            && !TextUtils.isEmpty(tournamentApiUrl)
            && !TextUtils.isEmpty(challengeApiUrl)
            && !TextUtils.isEmpty(cdnApiUrl)
            && !TextUtils.isEmpty(transactionApiUrl)
            && !TextUtils.isEmpty(dynamicsApiUrl)
        ) {
            DEBUG.mOnlineSdkUrl = onlineSdkUrl;
            DEBUG.mFuelApiUrl = fuelApiUrl;
            DEBUG.mTournamentApiUrl = tournamentApiUrl;
            DEBUG.mChallengeApiUrl = challengeApiUrl;
            DEBUG.mCdnApiUrl = cdnApiUrl;
            DEBUG.mTransactionApiUrl = transactionApiUrl;
            DEBUG.mDynamicsApiUrl = dynamicsApiUrl;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static PropellerSDKEnvironment findByValue(String value) {
        // Returns null for an unknown or differently capitalized value.
        return mValueEnumMap.get(value);
    }

}
