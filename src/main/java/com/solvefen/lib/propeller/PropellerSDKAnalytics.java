/*
 * Builds analytics events as JSON and either posts them to the analytics service or, when there is
 * no network, appends them to a local cache that the next send empties. A single instance made by
 * init holds the game, device and build metadata. createEventJSON adds that metadata to each
 * event, together with stored user analytics properties, caller properties, the sampling factor, a
 * millisecond timestamp and dynamic conditions. send parses the cached events and folds any
 * overflow beyond the configured maximum into one summary event. It then rewrites each timestamp
 * as a seconds offset from send time, Base64-encodes the batch with an MD5 token and posts it
 * asynchronously. shouldSendAnalytics decides sampling from the user's analytics ID, and
 * sendAnalytics never calls it.
 */
package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.solvefen.lib.propeller.PropellerSDKUtil.LogLevel;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solvefen.lib.propeller.PropellerSDKUtil.getHttpClient;
import static com.solvefen.lib.propeller.PropellerSDKUtil.hasNetworkConnection;
import static com.solvefen.lib.propeller.PropellerSDKUtil.log;

class PropellerSDKAnalytics {

    // Singleton instance
    private static PropellerSDKAnalytics sInstance = null;

    /**
     * JSON keys for the request envelope and the standard event properties; the wire key from
     * value() can differ from the constant name, for example LAUNCHER_VERSION is sent as
     * "clientVersion".
     */
    private enum AnalyticsDataField implements DataField {

        EVENTS("events"),
        PROPERTIES("properties"),
        GAME_ID("gameId"),
        ANALYTICS_ID("analyticsId"),
        EVENT("event"),
        OS_TYPE("osType"),
        OS_VERSION("osVersion"),
        PLATFORM("platform"),
        LAUNCHER_VERSION("clientVersion"),
        BUILD_NUMBER("clientBuildVersion"),
        ANALYTICS_SAMPLING_FACTOR("analyticsDivisor"),
        SECONDS_SINCE_TIMESTAMP("secondsSinceTimestamp"),
        SOURCE("source"),
        USER_ANALYTICS_ID("userAnalyticsId"),
        CLIENT_USER_ANALYTICS_ID("clientUserAnalyticsId");

        private String mValue = null;

        AnalyticsDataField(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }

    }

    /**
     * The value() string is what goes into the "event" field; ERRORS and WARNINGS are also the
     * events that sendErrorAnalytics and sendWarningAnalytics send in place of the event they are
     * given.
     */
    public enum Event implements DataField {

        APP_RUN("App run"),
        ACTIVE_USER("Active User"),
        FUEL_API("Fuel API"),
        LOGIN("Login"),
        LAUNCH("Launch"),
        LAUNCH_WITH_RESULT("Launch with result"),
        PERSISTENT_STORAGE("Persistent Storage"),
        REQUEST_USER_INFO("Request User Info"),
        REQUEST_USER_VALUES("Request User Values"),
        WEBVIEW_LOADING("WebView Loading"),
        TRANSACTION_SERVER_CONNECTION("Transaction Server Connection"),
        ERRORS("Errors"),
        WARNINGS("Warnings");

        private String mValue = null;

        Event(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }

    }

    /**
     * Keys callers may pass in the properties map; createEventJSON writes each one under its
     * value() inside the event's properties object.
     */
    public enum Property implements DataField {

        TOURNAMENT_ID("tournamentId"),
        MATCH_ID("matchId"),
        APP_RUN_TYPE("appRunType"),
        CONTEXT("context"),
        TRUNCATED_EVENTS_COUNT("truncatedEventsCount"),
        TRUNCATED_EVENTS_SECONDS_SINCE_TIMESTAMP("truncatedEventsSecondsSinceTimestamp"),
        ERROR_NAME("errorName"),
        ERROR_MESSAGE("errorMessage"),
        ERROR_DATA("errorData"),
        WARNING_NAME("warningName"),
        WARNING_MESSAGE("warningMessage"),
        WARNING_DATA("warningData");

        private String mValue = null;

        Property(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }

    }

    public enum ErrorDataField implements DataField {

        CODE("code"),
        URL("url"),
        DATA("data"),
        TYPE("type"),
        VERSION("version"),
        KEY("key");

        private String mValue = null;

        ErrorDataField(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }

    }

    /**
     * Metadata fixed for the singleton's lifetime and added to every event; game and analytics IDs
     * must be non-null or createEventJSON builds no event.
     */
    private String mGameID = null;
    private String mAnalyticsID = null;
    private String mOSType = null;
    private String mOSVersion = null;
    private String mPlatform = null;
    private String mLauncherVersion = null;
    private String mBuildNumber = null;

    /**
     * Source tag stamped on each event, and the two source names used in dynamic-condition keys
     * such as "dynamicCondition_game_<key>".
     */
    private static String CLIENT_SOURCE_TAG = "client sdk";
    private static String DYNAMIC_CONDITIONS_SOURCE_GAME = "game";
    private static String DYNAMIC_CONDITIONS_SOURCE_FUEL = "fuel";

    private PropellerSDKAnalytics(String gameID, String analyticsID, String osType, String osVersion, String platform, String launcherVersion, String buildNumber) {
        mGameID = gameID;
        mAnalyticsID = analyticsID;
        mOSType = osType;
        mOSVersion = osVersion;
        mPlatform = platform;
        mLauncherVersion = launcherVersion;
        mBuildNumber = buildNumber;
    }

    /**
     * Later calls are ignored even with different arguments, so the first metadata given stays in
     * use.
     */
    public static void init(String gameID, String analyticsID, String osType, String osVersion, String platform, String launcherVersion, String buildNumber) {
        if (null == sInstance) {
            sInstance = new PropellerSDKAnalytics(gameID, analyticsID, osType, osVersion, platform, launcherVersion, buildNumber);
        }
    }

    /**
     * Returns null if init has not run, so callers that dereference it need init first.
     */
    public static PropellerSDKAnalytics instance() {
        return sInstance;
    }

    /**
     * Returns false without writing when the object, field or value is null, so a missing value
     * leaves the key absent rather than storing JSON null; put also fails for a non-finite number,
     * which is logged and reported as false.
     */
    private boolean setDataField(JSONObject data, DataField dataField, Object value) {
        boolean result = false;
        if (null != data && null != dataField && null != value) {
            try {
                data.put(dataField.value(), value);
                result = true;
            } catch (JSONException jsonException) {
                log(LogLevel.DEBUG, jsonException, "Problem setting data field: " + dataField.value());
            }
        }
        return result;
    }

    /**
     * Returns true whenever the "dynamicConditions" bundle exists, even if it is empty. On the
     * first failing key it stops and returns false, but keys written before that stay in the
     * object.
     */
    private boolean setDynamicConditions(JSONObject data, String source, Bundle values) {
        boolean result = false;
        if (null != data && !TextUtils.isEmpty(source) && null != values) {
            Bundle dynamicConditions = values.getBundle("dynamicConditions");
            if (null != dynamicConditions) {
                result = true;
                for (String dynamicCondition : dynamicConditions.keySet()) {
                    try {
                        // For source "fuel" and condition key "level" the stored key is
                        // "dynamicCondition_fuel_level".
                        data.put("dynamicCondition_" + source + "_" + dynamicCondition, dynamicConditions.get(dynamicCondition));
                    } catch (JSONException jsonException) {
                        log(LogLevel.DEBUG, jsonException, "Problem setting dynamic condition: " + dynamicCondition);
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the context is null, the event name is empty, or the game or analytics ID
     * is missing. The order of the writes matters because later puts overwrite earlier ones with
     * the same key.
     */
    private JSONObject createEventJSON(final Context context, final String event, final Map<Property, Object> properties) {
        JSONObject eventJSON = null;
        if (null != context && !TextUtils.isEmpty(event)) {
            eventJSON = new JSONObject();
            boolean enoughBasicDataSet = false;
            enoughBasicDataSet = setDataField(eventJSON, AnalyticsDataField.EVENT, event);
            if (enoughBasicDataSet) {
                JSONObject propertiesJSON = new JSONObject();
                enoughBasicDataSet = setDataField(propertiesJSON, AnalyticsDataField.GAME_ID, mGameID);
                // The right-hand order makes sure the analytics ID is still written even when the
                // game ID failed, while the flag still ends up false.
                enoughBasicDataSet = setDataField(propertiesJSON, AnalyticsDataField.ANALYTICS_ID, mAnalyticsID) && enoughBasicDataSet;
                if (enoughBasicDataSet) {
                    setDataField(propertiesJSON, AnalyticsDataField.SOURCE, CLIENT_SOURCE_TAG);
                    setDataField(propertiesJSON, AnalyticsDataField.OS_TYPE, mOSType);
                    setDataField(propertiesJSON, AnalyticsDataField.OS_VERSION, mOSVersion);
                    setDataField(propertiesJSON, AnalyticsDataField.PLATFORM, mPlatform);
                    setDataField(propertiesJSON, AnalyticsDataField.LAUNCHER_VERSION, mLauncherVersion);
                    setDataField(propertiesJSON, AnalyticsDataField.BUILD_NUMBER, mBuildNumber);
                    // Stored analytics properties are copied after the base fields, so a stored
                    // key such as "osType" replaces the device value.
                    Bundle userDetails = PropellerSDKStorage.loadUserDetails(context, false);
                    if (null != userDetails) {
                        String analyticsProperties = userDetails.getString(PropellerSDKUserDetail.ANALYTICS_PROPERTIES.value());
                        JSONObject analyticsPropertiesJSON = JSONHelper.parseJSONObject(analyticsProperties);
                        if (null != analyticsPropertiesJSON) {
                            Iterator<String> iterator = analyticsPropertiesJSON.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (null != key) {
                                    try {
                                        Object value = analyticsPropertiesJSON.get(key);
                                        propertiesJSON.put(key, value);
                                    } catch (JSONException jsonException) {
                                        log(LogLevel.DEBUG, jsonException, "Problem setting the data field: " + key);
                                    }
                                }
                            }
                        }
                        // A user analytics ID from the stored properties wins; only when it is
                        // absent is the ID from the user details used, and clientUserAnalyticsId
                        // then marks that this client supplied it.
                        if (!propertiesJSON.has(AnalyticsDataField.USER_ANALYTICS_ID.value())) {
                            boolean hasAnalyticsID = setDataField(propertiesJSON, AnalyticsDataField.USER_ANALYTICS_ID, userDetails.getString(PropellerSDKUserDetail.ANALYTICS_ID.value()));
                            if (hasAnalyticsID) {
                                setDataField(propertiesJSON, AnalyticsDataField.CLIENT_USER_ANALYTICS_ID, true);
                            }
                        }
                    }
                    // Caller properties come after the stored ones and override them. Map and List
                    // values are turned into nested JSON, and a property whose conversion fails is
                    // skipped rather than failing the event.
                    if (null != properties && !properties.isEmpty()) {
                        for (Property property : properties.keySet()) {
                            if (null != property) {
                                Object propertyValue = properties.get(property);
                                if (propertyValue instanceof Map) {
                                    Map<String, Object> propertyValueMap = (Map<String, Object>)propertyValue;
                                    try {
                                        propertyValue = JSONHelper.toJSONObject(propertyValueMap);
                                    } catch (JSONException jsonException) {
                                        log(LogLevel.DEBUG, jsonException, "Problem coercing a Map into a JSONObject");
                                        continue;
                                    }
                                } else if (propertyValue instanceof List) {
                                    List<Object> propertyValueList = (List<Object>)propertyValue;
                                    try {
                                        propertyValue = JSONHelper.toJSONArray(propertyValueList);
                                    } catch (JSONException jsonException) {
                                        log(LogLevel.DEBUG, jsonException, "Problem coercing a List into a JSONArray");
                                        continue;
                                    }
                                }
                                setDataField(propertiesJSON, property, propertyValue);
                            }
                        }
                    }
                    // Written after the caller properties so the sampling factor and timestamp
                    // cannot be overridden by them. The timestamp is stored in milliseconds here
                    // and is only turned into a seconds offset by appendEventJSON at send time.
                    setDataField(propertiesJSON, AnalyticsDataField.ANALYTICS_SAMPLING_FACTOR, PropellerSDKDynamicData.ANALYTICS_SAMPLING_FACTOR.value(context));
                    setDataField(propertiesJSON, AnalyticsDataField.SECONDS_SINCE_TIMESTAMP, System.currentTimeMillis());
                    setDynamicConditions(propertiesJSON, DYNAMIC_CONDITIONS_SOURCE_GAME, PropellerSDKStorage.loadDynamicsUserValues(context));
                    setDynamicConditions(propertiesJSON, DYNAMIC_CONDITIONS_SOURCE_FUEL, PropellerSDKStorage.loadDynamicsFuelData(context));
                    setDataField(eventJSON, AnalyticsDataField.PROPERTIES, propertiesJSON);
                } else {
                    eventJSON = null;
                }
            } else {
                eventJSON = null;
            }
        }
        return eventJSON;
    }

    /**
     * Summarises dropped cached events as one "Truncated events" event that holds their count and
     * the first one's offset. Only the first entry is parsed, and it must be a cached JSON string
     * with an absolute millisecond timestamp, or null is returned.
     */
    private JSONObject createTruncatedEventJSON(final Context context, final List<Object> truncatedEvents, final long referenceTimestamp) {
        JSONObject eventJSON = null;
        if (null != context && null != truncatedEvents && !truncatedEvents.isEmpty()) {
            Object firstTruncatedEventObject = truncatedEvents.get(0);
            if (firstTruncatedEventObject instanceof String) {
                String firstTruncatedEvent = (String) truncatedEvents.get(0);
                int numTruncatedEvents = truncatedEvents.size();
                long firstTruncatedEventTimestamp = 0;
                try {
                    JSONObject firstTruncatedEventJSON = new JSONObject(firstTruncatedEvent);
                    JSONObject firstTruncatedEventPropertiesJSON = firstTruncatedEventJSON.getJSONObject(AnalyticsDataField.PROPERTIES.value());
                    firstTruncatedEventTimestamp = firstTruncatedEventPropertiesJSON.getLong(AnalyticsDataField.SECONDS_SINCE_TIMESTAMP.value());
                } catch (Exception exception) {
                    log(LogLevel.WARN, exception, "Problem appending truncated event JSON");
                    return null;
                }
                // Java division truncates toward zero: a first event at 1,000,000 ms with a
                // reference of 1,065,500 ms gives -65 seconds.
                long truncatedEventOffsetSeconds = (firstTruncatedEventTimestamp - referenceTimestamp) / 1000;
                Map<Property, Object> properties = new HashMap<Property, Object>();
                properties.put(Property.TRUNCATED_EVENTS_COUNT, numTruncatedEvents);
                properties.put(Property.TRUNCATED_EVENTS_SECONDS_SINCE_TIMESTAMP, truncatedEventOffsetSeconds);
                eventJSON = createEventJSON(context, "Truncated events", properties);
            }
        }
        return eventJSON;
    }

    /**
     * Changes eventJSON in place, replacing its millisecond timestamp with seconds relative to
     * referenceTimestamp, then appends it. An event without properties or a numeric timestamp is
     * left out and false is returned.
     */
    private boolean appendEventJSON(JSONArray eventsJSON, JSONObject eventJSON, long referenceTimestamp) {
        boolean result = false;
        if (null != eventsJSON && null != eventJSON) {
            JSONObject propertiesJSON = null;
            try {
                propertiesJSON = eventJSON.getJSONObject(AnalyticsDataField.PROPERTIES.value());
            } catch (Exception exception) {
                log(LogLevel.WARN, exception, "Missing expected analytics data field " + AnalyticsDataField.PROPERTIES.name());
                return false;
            }
            long eventTimestamp = 0;
            try {
                eventTimestamp = propertiesJSON.getLong(AnalyticsDataField.SECONDS_SINCE_TIMESTAMP.value());
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem parsing analytics data property " + AnalyticsDataField.SECONDS_SINCE_TIMESTAMP.name());
                return false;
            }
            long offsetSeconds = (eventTimestamp - referenceTimestamp) / 1000;
            try {
                propertiesJSON.put(AnalyticsDataField.SECONDS_SINCE_TIMESTAMP.value(), offsetSeconds);
                result = true;
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem setting event timestamp offset");
                return false;
            }
            eventsJSON.put(eventJSON);
            result = true;
        }
        return result;
    }

    /**
     * Stores the event as a JSON string with its absolute timestamp at the end of the cached list.
     * Offsets are only worked out later by send, so cached events stay comparable to the eventual
     * send time.
     */
    private boolean cache(final Context context, final Event event, final Map<Property, Object> properties) {
        boolean result = false;
        if (null != context && null != event) {
            List<Object> events = PropellerSDKStorage.loadCachedAnalyticsEvents(context);
            if (null == events) {
                events = new ArrayList<Object>();
            }
            JSONObject eventJSON = createEventJSON(context, event.value(), properties);
            if (null != eventJSON) {
                events.add(eventJSON.toString());
                result = PropellerSDKStorage.storeCachedAnalyticsEvents(context, events);
            }
        }
        return result;
    }

    /**
     * runOnUiThread runs send at once if already on the UI thread, otherwise it queues it.
     */
    private void sendOnUiThread(final Activity activity, final Event event, final Map<Property, Object> properties) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                send(activity, event, properties);
            }
        });
    }

    /**
     * Builds one batch from all cached events plus the new one, in cached order with the new event
     * last, and posts it. The new event is left out if it could not be built, but the cached
     * events are still sent.
     */
    private void send(final Context context, final Event event, final Map<Property, Object> properties) {
        if (null != context && null != event) {
            JSONObject eventJSON = createEventJSON(context, event.value(), properties);
            long currentTime = System.currentTimeMillis();
            JSONArray eventsJSON = new JSONArray();

            List<Object> events = PropellerSDKStorage.loadCachedAnalyticsEvents(context);
            if (null != events) {
                // The stored cache is cleared as soon as it is read; from here on these events
                // exist only in this batch.
                PropellerSDKStorage.storeCachedAnalyticsEvents(context, null);
                int numCachedEvents = events.size();
                // Assumes the dynamic value is a Long; any other type throws ClassCastException
                // here.
                int maxCachedEvents = ((Long) PropellerSDKDynamicData.MAX_CACHED_ANALYTICS_EVENTS.value(context)).intValue();
                if (numCachedEvents > maxCachedEvents) {
                    // With 12 cached events and a maximum of 10, thresholdIndex is 2: the oldest 2
                    // become one summary event and the last 10 are sent in full.
                    int thresholdIndex = numCachedEvents - maxCachedEvents;
                    JSONObject trunctedEventJSON = createTruncatedEventJSON(context, events.subList(0, thresholdIndex), currentTime);
                    if (null != trunctedEventJSON) {
                        appendEventJSON(eventsJSON, trunctedEventJSON, currentTime);
                    }
                    events = events.subList(thresholdIndex, numCachedEvents);
                }
                // Entries that are not strings, or not valid JSON, are dropped without stopping
                // the batch.
                for (Object eventObject : events) {
                    if (eventObject instanceof String) {
                        try {
                            appendEventJSON(eventsJSON, new JSONObject((String) eventObject), currentTime);
                        } catch (JSONException jsonException) {
                            log(LogLevel.WARN, jsonException, "Problem parsing cached event JSON");
                        }
                    }
                }
            }
            if (null != eventJSON) {
                appendEventJSON(eventsJSON, eventJSON, currentTime);
            }

            JSONObject dataJSON = new JSONObject();
            setDataField(dataJSON, AnalyticsDataField.EVENTS, eventsJSON);

            // NO_WRAP keeps the Base64 output on a single line so it can go as one form parameter.
            // The token is the MD5 digest of that encoded text followed by a fixed string
            // constant.
            String data = Base64.encodeToString(dataJSON.toString().getBytes(), Base64.NO_WRAP);
            String token = PropellerSDKUtil.md5(data + "ANALYTICS_TOKEN_SECRET");
            ParameterMap params = new ParameterMap();
            params.add(FuelAPI.DataField.DATA.value(), data);
            params.add(FuelAPI.DataField.TOKEN.value(), token);

            // The analytics base URL from dynamic data is split into host and path so the shared
            // HTTP client can be keyed by base URL.
            Uri uri = Uri.parse((String) PropellerSDKDynamicData.ANALYTICS_API_URL.value(context) + "/track");

            String baseUrl = PropellerSDKUtil.getBaseUrl(uri);
            String urlPath = PropellerSDKUtil.getUrlPath(uri);

            AsyncHttpClient httpClient = getHttpClient(context, baseUrl);
            AsyncCallback httpCallback = new AsyncCallback() {

                // Both outcomes are only logged; a failed post does not put the events back in the
                // cache.
                public void onComplete(HttpResponse response) {
                    log(LogLevel.DEBUG, "Sending analytics succeeded");
                }

                public void onError(Exception exception) {
                    log(LogLevel.ERROR, exception, "Sending analytics failed");
                }

            };

            httpClient.post(urlPath, params, httpCallback);
        }
    }

    /**
     * Samples users by their analytics ID: non-digits are stripped and at most the last 7 digits
     * form the seed, which keeps it within int range. The user is sampled when the seed is
     * divisible by the sampling factor. For "a1b2c3" the seed is 123, so a factor of 3 gives true
     * and a factor of 4 gives false. A missing ID, or one with no digits, gives false.
     */
    public boolean shouldSendAnalytics(final Context context) {
        boolean result = false;
        if (null == context) {
            return result;
        }
        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (null == userDetails) {
            result = false;
        } else {
            long samplingFactor = (Long)PropellerSDKDynamicData.ANALYTICS_SAMPLING_FACTOR.value(context);
            String analyticsId = userDetails.getString(PropellerSDKUserDetail.ANALYTICS_ID.value());
            if (TextUtils.isEmpty(analyticsId)) {
                result = false;
            } else {
                Pattern pattern = Pattern.compile("[^0-9]+", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(analyticsId);
                String numberString = matcher.replaceAll("");
                int numberStringLength = numberString.length();
                if (numberStringLength == 0) {
                    result = false;
                } else {
                    int maxNumberStringLength = 7;
                    String seedString = numberString.substring(Math.max(0, numberStringLength - maxNumberStringLength), numberStringLength);
                    Integer seed = null;
                    try {
                        seed = Integer.valueOf(seedString);
                        result = ((seed % samplingFactor) == 0);
                    } catch (NumberFormatException numberFormatException) {
                        log(LogLevel.WARN, numberFormatException, "Problem parsing analytics sampling seed");
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public boolean sendErrorAnalytics(final Context context, final Event event, final String message) {
        return sendErrorAnalytics(context, event, message, null);
    }

    /**
     * The given event becomes only the errorName; the event actually sent is always ERRORS. event
     * must be non-null because its value is read at once. An empty message falls back to the
     * event's name. data is sent as a JSON string rather than a nested object, and if conversion
     * fails the error is still sent without it.
     */
    public boolean sendErrorAnalytics(final Context context, final Event event, final String message, final Map<String, Object> data) {
        Map<Property, Object> properties = new HashMap<Property, Object>();
        properties.put(Property.ERROR_NAME, event.value());
        String errorMessage = TextUtils.isEmpty(message) ? event.value() : message;
        properties.put(Property.ERROR_MESSAGE, errorMessage);
        if (null != data) {
            JSONObject json = null;
            try {
                json = JSONHelper.toJSONObject(data);
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem coercing Map into JSONObject");
            }
            if (null != json) {
                properties.put(Property.ERROR_DATA, json.toString());
            }
        }
        return sendAnalytics(context, Event.ERRORS, properties);
    }

    /**
     * Same shape as sendErrorAnalytics, but with warning keys and the WARNINGS event.
     */
    public boolean sendWarningAnalytics(final Context context, final Event event, final String message, final Map<String, Object> data) {
        Map<Property, Object> properties = new HashMap<Property, Object>();
        properties.put(Property.WARNING_NAME, event.value());
        String warningMessage = TextUtils.isEmpty(message) ? event.value() : message;
        properties.put(Property.WARNING_MESSAGE, warningMessage);
        if (null != data) {
            JSONObject json = null;
            try {
                json = JSONHelper.toJSONObject(data);
            } catch (JSONException jsonException) {
                log(LogLevel.WARN, jsonException, "Problem coercing Map into JSONObject");
            }
            if (null != json) {
                properties.put(Property.WARNING_DATA, json.toString());
            }
        }
        return sendAnalytics(context, Event.WARNINGS, properties);
    }

    public boolean sendAnalytics(final Context context, final Event event) {
        return sendAnalytics(context, event, null);
    }

    /**
     * Returns false only for a null context. Every other case returns true whether the event was
     * sent, cached or silently dropped, for example a null event. The network check decides
     * between posting now and caching for the next send.
     */
    public boolean sendAnalytics(final Context context, final Event event, Map<Property, Object> properties) {
        boolean result = true;
        if (null == context) {
            result = false;
        } else {
            if (hasNetworkConnection(context)) {
                if (context instanceof Activity) {
                    sendOnUiThread((Activity)context, event, properties);
                } else {
                    send(context, event, properties);
                }
            } else {
                cache(context, event, properties);
            }
        }
        return result;
    }

    /**
     * Enum constants meet name() through Enum.name() itself; value() gives the JSON key that
     * setDataField writes, while name() appears in log messages.
     */
    private interface DataField {
        String name();

        String value();
    }

}
