/*
 * Resolves configuration values by key. Each constant pairs a storage key with a default.
 * value(Context) reads the stored dynamic data bundle, takes the JSON string saved under that key,
 * and converts its data value field according to its data type field through the parseValue
 * overloads. Whenever the stored entry is absent, unparseable, untyped or fails conversion, the
 * default is returned instead. Defaults are either fixed objects or RuntimeDefaultValue instances
 * that are resolved at read time against the current environment.
 */
package com.solvefen.lib.propeller;

import static com.solvefen.lib.propeller.PropellerSDKUtil.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvefen.lib.propeller.FuelAPI.DataField;
import com.solvefen.lib.propeller.FuelAPI.DataType;
import com.solvefen.lib.propeller.PropellerSDKUtil.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares known dynamic data fields and their defaults.
 */
enum PropellerSDKDynamicData {

    /* --- Analytics --- */

    ANALYTICS_SAMPLING_FACTOR       ("AnalyticsDivisor",                1L),

    /* --- Loading Screen --- */

    TIMEOUT_LOADING_SCREEN          ("LoadingScreenTimeout",            180L),
    COLOR_LOADING_SCREEN            ("LoadingScreenColor",              "#021525"),
    /**
     * Empty strings rather than null, so value() returns "" for these images when nothing is
     * stored.
     */
    PORTRAIT_LOADING_SCREEN         ("LoadingScreenPortrait",           ""),
    LANDSCAPE_LOADING_SCREEN        ("LoadingScreenLandscape",          ""),

    /* --- Cooldowns --- */

    COOLDOWN_SYNC_CHALLENGE_COUNTS  ("SyncChallengeCountsCooldown",     180L),
    /**
     * Numeric defaults are Long literals, matching the Long that parseValue produces for INTEGER
     * entries, so a caller can cast the result the same way whether it came from storage or from
     * the default.
     */
    COOLDOWN_SYNC_TOURNAMENT_INFO   ("SyncTournamentInfoCooldown",      900L),
    COOLDOWN_REQUEST_DYNAMIC_DATA   ("MaxCacheAge",                     86400L),
    COOLDOWN_SYNC_USER_VALUES       ("SyncUserValuesCooldown",          180L),

    /* --- APIs --- */

    ONLINE_SDK_URL                  (
        "OnlineSdkUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                // Resolved on every defaultValue() call rather than when the enum is created, so
                // the URL follows whichever environment PropellerSDK.getEnvironment() reports at
                // read time, including DEBUG URLs set later through setDebugEnvironment.
                return PropellerSDK.getEnvironment().onlineSdkUrl();
            }
        }
    ),
    FUEL_API_URL                    (
        "FuelApiUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                return PropellerSDK.getEnvironment().fuelApiUrl();
            }
        }
    ),
    TOURNAMENT_API_URL              (
        "TournamentApiUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                return PropellerSDK.getEnvironment().tournamentApiUrl();
            }
        }
    ),
    CHALLENGE_API_URL               (
        "ChallengeApiUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                return PropellerSDK.getEnvironment().challengeApiUrl();
            }
        }
    ),
    CDN_API_URL                     (
        "CdnApiUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                return PropellerSDK.getEnvironment().cdnApiUrl();
            }
        }
    ),
    TRANSACTION_API_URL             (
        "TransactionApiUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                return PropellerSDK.getEnvironment().transactionApiUrl();
            }
        }
    ),
    DYNAMICS_API_URL                (
        "FuelDynamicsApiUrl",
        new RuntimeDefaultValue() {
            @Override
            public Object get() {
                return PropellerSDK.getEnvironment().dynamicsApiUrl();
            }
        }
    ),

    /* --- Core paths --- */

    IGNITE_CORE_PATH                ("IgniteCorePath",                  "/ignite/core/release"),
    DYNAMICS_CORE_PATH              ("DynamicsCorePath",                "/dynamics/core/release"),

    /* --- Analytics --- */

    ANALYTICS_API_URL               ("AnalyticsApiUrl",                 "https://analytics.sdkhost.example"),
    MAX_CACHED_ANALYTICS_EVENTS     ("MaxCachedAnalyticsEvents",        75L),

    REQUEST_RETRY_LIMIT_SUBMIT_MATCH_RESULT
                                    ("RequestRetryLimitSubmitMatchResult",      -1L),
    REQUEST_RETRY_DELAY_SUBMIT_MATCH_RESULT
                                    ("RequestRetryDelaySubmitMatchResult",      30000L),

    SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT
                                    ("SocketIODefaultHeartbeatTimeout", 0L),

    LOCALIZATION_DATA               ("LocalizationData", "default"),
    
    TRANSACTION_ACKNOWLEDGEMENT_AUTO_DISCONNECT_DELAY                   (
            "TransactionAcknowledgementAutoDisconnectDelay",
             PropellerSDKDefault.TRANSACTION_ACKNOWLEDGEMENT_AUTO_DISCONNECT_DELAY
     );

    /* --- nested types --- */

    private interface RuntimeDefaultValue {
        /**
         * Supplies a default computed at read time; defaultValue() tells it apart from a fixed
         * default with an instanceof check.
         */
        Object get();
    }

    /* --- members --- */

    private String mKey;
    /**
     * Holds either a fixed value or a RuntimeDefaultValue; read it through defaultValue() so the
     * latter gets resolved.
     */
    private Object mDefaultValue;

    /* --- constructors --- */

    private PropellerSDKDynamicData(String key, Object defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    /* --- properties --- */

    public String key() {
        return mKey;
    }

    public Object defaultValue() {
        return (mDefaultValue instanceof RuntimeDefaultValue)
            ? ((RuntimeDefaultValue)mDefaultValue).get()
            : mDefaultValue;
    }

    /* --- methods --- */

    public Object value(Context context) {
        // Start from the default so every failure path below leaves it in place; any successfully
        // converted stored value replaces it.
        Object value = defaultValue();
        Bundle dynamicData = PropellerSDKStorage.loadDynamicData(context);
        if (dynamicData != null) {
            // Each key's entry is kept as a JSON string in the bundle. For example, an entry under
            // SyncTournamentInfoCooldown whose data type field names INTEGER and whose data value
            // field is "900" yields 900L here.
            JSONObject dynamicDataJSON = JSONHelper.parseJSONObject(dynamicData.getString(key()));
            if (dynamicDataJSON != null) {
                Object dynamicDataValue = parseValue(dynamicDataJSON);
                // Null means the type was missing or unknown, the value field was missing, or a
                // number failed to parse; the default is kept in each case.
                if (dynamicDataValue != null) {
                    value = dynamicDataValue;
                }
            }
        }

        return value;
    }

    /* --- static methods --- */
    public static DataType parseDataType(String dynamicDataJSONString) {
        DataType type = null;
        // Null and empty strings skip parsing and give null; malformed JSON is logged and also
        // gives null.
        if (!TextUtils.isEmpty(dynamicDataJSONString)) {
            try {
                type = parseDataType(new JSONObject(dynamicDataJSONString));
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem parsing dynamic data type");
            }
        }
        return type;
    }

    public static DataType parseDataType(JSONObject dynamicDataJSON) {
        DataType type = null;
        if (dynamicDataJSON != null) {
            String typeString;
            try {
                // getString throws JSONException when the type field is missing, which is logged
                // and turned into a null result.
                typeString = dynamicDataJSON.getString(DataField.DATA_TYPE.value());
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem parsing dynamic data type");
                return type;
            }
            // findByValue gives null for a type string it does not know; that null is passed on,
            // so parseValue(JSONObject) then returns null as well.
            type = DataType.findByValue(typeString);
            if (type == null) {
                log(LogLevel.WARN, "Encountered unknown dynamic data type");
            }
        }
        return type;
    }

    public static Object parseValue(String dynamicDataJSONString) {
        Object value = null;
        if (!TextUtils.isEmpty(dynamicDataJSONString)) {
            try {
                value = parseValue(new JSONObject(dynamicDataJSONString));
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem parsing dynamic data value");
            }
        }
        return value;
    }

    public static Object parseValue(JSONObject dynamicDataJSON) {
        // Type and value are read from the same object, so an entry describes itself; use the
        // two-argument overload to force a type instead.
        return parseValue(dynamicDataJSON, parseDataType(dynamicDataJSON));
    }

    public static Object parseValue(String dynamicDataJSONString, DataType forType) {
        Object value = null;
        if (!TextUtils.isEmpty(dynamicDataJSONString)) {
            try {
                value = parseValue(new JSONObject(dynamicDataJSONString), forType);
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem parsing dynamic data value");
            }
        }
        return value;
    }

    public static Object parseValue(JSONObject dynamicDataJSON, DataType forType) {
        Object value = null;
        // Without a type nothing can be converted, so a null type yields null just as a null
        // object does.
        if ((dynamicDataJSON != null) && (forType != null)) {
            String valueString;
            try {
                valueString = dynamicDataJSON.getString(DataField.DATA_VALUE.value());
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem parsing dynamic data value");
                return value;
            }
            try {
                switch (forType) {
                    case BOOLEAN:
                        // parseBoolean never throws: only "true" in any letter case gives true,
                        // and any other text, such as "yes", gives false.
                        value = Boolean.parseBoolean(valueString);
                        break;
                    case DECIMAL:
                        // "1.5" gives Double 1.5; "abc" throws NumberFormatException, caught
                        // below, which leaves the value null.
                        value = Double.parseDouble(valueString);
                        break;
                    case INTEGER:
                        // Decimal text such as "1.5" is rejected by parseLong and ends as null
                        // rather than being truncated to 1.
                        value = Long.parseLong(valueString);
                        break;
                    case STRING:
                    case IMAGE:
                    case VIDEO:
                        // Image and video entries keep their raw string, the same as plain
                        // strings.
                        value = valueString;
                        break;
                    default:
                        // Any other DataType constant leaves the value null after the warning.
                        log(LogLevel.WARN, "Encountered unhandled dynamic data type");
                        break;
                }
            } catch (NumberFormatException numberFormatException) {
                log(LogLevel.WARN, numberFormatException, "Problem parsing dynamic data value");
            }
        }
        return value;
    }

}
