package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to the Fuel API for server calls to Propeller.
 */
final class FuelAPI {
    private static FuelAPI sInstance;
    private String mGameID;
    private String mGameSecret;

    /**
     * The callback should be extended by the caller of Fuel API request in order to determine the result of the request.
     */
    public static abstract class RequestCallback {
        /**
         * Callback method called when the server has successfully processed and responded to the request with valid result.
         *
         * @param request        The request details
         * @param responseResult The valid result data provided by the server response
         */
        public void onCompleted(Request request, Map<String, Object> responseResult) {
        }

        /**
         * Callback method called when the server has successfully processed and responded to the request with error.
         *
         * @param request     The request details
         * @param errorResult The error result data provided by the server response
         */
        public void onError(Request request, Map<String, Object> errorResult) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server responded with an error: " + errorResult.toString());
        }

        /**
         * Callback method called when the server has encountered an exceptional error while processing and responding to the request.
         *
         * @param request   The request details
         * @param exception The server exception error
         */
        public void onNonRecoverableError(Request request, Exception exception) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, exception, "Non-recoverable request error");
        }

        /**
         * Callback method called when the server request has failed.
         *
         * @param request      The request details
         * @param httpResponse The HTTP response details
         */
        public void onFailed(Request request, HttpResponse httpResponse) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Server request failed");
        }
    }

    /**
     * Data transfer object for request data.
     */
    public static class Request {
        public RequestMethod method;
        public String url;
        public ParameterMap params;
        /**
         * Read only by POST_JSON, which sends it instead of params.
         */
        public byte[] payload; // used only for POST via JSON body
        /**
         * When both authUser and authToken are non-empty, request() adds authuser, authtoken and
         * authgame to params before sending.
         */
        public String authUser; // for WS authentication only, optional
        public String authToken; // for WS authentication only, optional
    }

    private enum RequestMethod {
        PUT,
        GET,
        DELETE,
        POST,
        POST_JSON
    }

    private enum Param {
        PID("pid"),
        GAME_ID("gid"),
        GAME_SECRET("secret"),
        DEVICE_ID("deviceID"),
        LOGIN("login"),
        PUSH_INFO("pushInfo"),
        PUSH_TOKEN("push_token"),
        PUSH_PROVIDER("push_provider"),
        PUSH_VERSION("push_version"),
        DEVICE_ID_ALT("device_id"),
        OLD_TOKEN("oldToken"),
        AUTH_USER("authuser"),
        AUTH_TOKEN("authtoken"),
        AUTH_GAME_ID("authgame"),
        FILTER("filter"),
        GLIST("glist"),
        PAGE("page"),
        SHOW("show"),
        PAGE_SIZE("page_size"),
        SIZE("size"),
        ORIENTATION("orientation"),
        CONDITIONS("conditions"),
        ANALYTICS_ID("analyticsID"),
        UPDATE("update");

        private String mValue;

        Param(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }
    }

    public enum DataField {
        // root items
        RESULT("result"),               // object containing result data
        DATA("data"),                   // object containing data
        DATA_TYPE("dataType"),          // the data type
        DATA_VALUE("dataValue"),        // the data value
        CHECKSUM("checksum"),           // data checksum
        SUCCESS("success"),             // status
        ERROR("error"),                 // error data
        ERROR_CODE("errorcode"),        // error code
        TOKEN("token"),                 // user token
        COUNT("count"),                 // count data
        COUNTRIES("countries"),         // list of countries
        COUNTRY_CODE("countryCode"),    // country code
        NAME("name"),                   // data name
        CAMPAIGN_NAME("campaignName"),  // data campaign name
        SPONSOR_NAME("sponsorName"),    // data sponsor name
        START_DATE("startDate"),        // data start date
        END_DATE("endDate"),            // data end date
        SDK_LOGO("sdkLogo"),            // data sdk logo

        // user data items
        USER("user"),                           // user data
        ID("id"),                               // user ID
        USER_TYPE("userType"),                  // user type
        PLAYER_TOKEN("playerToken"),            // user token
        ANALYTICS_ID("analyticsId"),            // analytics ID
        NOTIFICATIONS("notifications"),         // notification info
        CREATED_AT("createdAt"),                // user created date
        DAYS_SINCE_CREATED("daysSinceCreated"), // days since created
        TESTING_GROUP("testingGroup"),          // testing group
        ANALYTICS_DIVISOR("analyticsDivisor"),  // analytics divisor
        ANALYTICS_PROPERTIES("analyticsProperties"),  // event analytics properties

        // dynamic data items
        USER_ID_LIST("userIDList"),     // user ID list

        // dynamics data items
        DYNAMICS_RESULT("result"),      // object containing result data
        GAME_DATA("gameData"),          // game data
        FUEL_DATA("fuelData"),          // fuel data
        VARIABLES("variables"),         // variable usage

        // user information
        NICKNAME("nickname"),           // user nickname
        AVATAR_URL("avatarURL");        // user avatar URL

        private String mValue;

        DataField(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }
    }

    public enum DataType {
        STRING("string"),
        INTEGER("integer"),
        DECIMAL("decimal"),
        BOOLEAN("boolean"),
        IMAGE("image"),
        VIDEO("video");

        private String mValue;

        DataType(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }

        /**
         * Maps each wire string to its DataType. findByValue returns null for unknown or null
         * values.
         */
        private static Map<String, DataType> mValueEnumMap = new HashMap<String, DataType>();

        static {
            for (DataType action : DataType.values()) {
                mValueEnumMap.put(action.value(), action);
            }
        }

        public static DataType findByValue(String value) {
            return mValueEnumMap.get(value);
        }
    }

    private FuelAPI(String gameID, String gameSecret) {
        mGameID = gameID;
        mGameSecret = gameSecret;
    }

    /**
     * Initializes the Fuel API with the given Game ID and Game Secret.
     *
     * @param gameID     The game ID
     * @param gameSecret The game secret
     */
    public static void init(String gameID, String gameSecret) {
        // Only the first call takes effect. Later calls with a different game ID or secret are
        // ignored, and instance() returns null until init has been called.
        if (sInstance == null) {
            // create the instance
            sInstance = new FuelAPI(gameID, gameSecret);
        }
    }

    /**
     * Gets the instance of this Fuel API object.
     *
     * @return A Fuel API instance.
     */
    public static FuelAPI instance() {
        return sInstance;
    }

    /**
     * Requests user information to the server, including user ID, token, and login data.
     *
     * @param context      The activity context
     * @param deviceID     The device ID
     * @param pushToken    The push token received for the device
     * @param pushVersion  The push version received for the device
     * @param requestCallback The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestUserInfo(Activity context, String deviceID, String pushToken, String pushVersion, RequestCallback requestCallback) {
        if (!shouldRequestUserInfo(context))
            return false;

        // The dynamic data value is cast to String. A non-String value would throw a
        // ClassCastException here.
        String url = (String) PropellerSDKDynamicData.FUEL_API_URL.value(context) + "/games/" + mGameID + "/login";

        ParameterMap map = new ParameterMap();
        map.add(Param.GAME_SECRET.value(), mGameSecret);
        map.add(Param.DEVICE_ID.value(), deviceID);

        // Login data is picked in this order: saved social login data first, then a {"pid":
        // userID} object built from the cached user ID, then the default credentials. If none of
        // these exist, nothing is sent and the method returns false.
        String socialLoginData = PropellerSDKStorage.loadSocialLoginData(context);
        if (socialLoginData == null) {
            // no social login, but still only append login details if user is already registered
            Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
            if (userDetails != null) {
                String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
                if (!TextUtils.isEmpty(userID)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(Param.PID.value(), userID);
                    } catch (JSONException e) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Unable to construct the login details");
                        return false;
                    }
                    socialLoginData = jsonObject.toString();
                }
            }
        }

        if (socialLoginData == null) {
            socialLoginData = PropellerSDKUtil.getDefaultCredentials(context);
            if (socialLoginData == null)
                return false;
        }

        JSONObject jsonObject = new JSONObject();
        // Push info is filled in only when both the token and the version are non-empty. Otherwise
        // it is sent as an empty "{}" object, never left out.
        if (!TextUtils.isEmpty(pushToken) && !TextUtils.isEmpty(pushVersion)) {
            try {
                jsonObject.put("pushProvider", "gcms");
                jsonObject.put("pushToken", pushToken);
                jsonObject.put("pushVersion", pushVersion);
            } catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Unable to construct the push information");
                return false;
            }
        }
        String pushInfo = jsonObject.toString();
        map.add(Param.LOGIN.value(), socialLoginData);
        map.add(Param.PUSH_INFO.value(), pushInfo);

        // A missing analytics ID only reports an analytics error. The login is still sent, just
        // without analyticsID.
        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (userDetails == null) {
            PropellerSDKAnalytics.instance().sendErrorAnalytics(context, PropellerSDKAnalytics.Event.LOGIN, "Undefined user details");
        } else {
            String analyticsID = userDetails.getString(PropellerSDKUserDetail.ANALYTICS_ID.value());
            if (TextUtils.isEmpty(analyticsID))
                PropellerSDKAnalytics.instance().sendErrorAnalytics(context, PropellerSDKAnalytics.Event.LOGIN, "Undefined user analytics ID");
            else
                map.add(Param.ANALYTICS_ID.value(), analyticsID);
        }

        Request request = new Request();
        request.method = RequestMethod.POST;
        request.url = url;
        request.params = map;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Requests challenge counts to the server based on the list of the tournament IDs.
     *
     * @param context           The activity context
     * @param tournamentIDList  The list of tournament IDs to be check for challenges
     * @param requestCallback   The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestChallengeCounts(Activity context, List<String> tournamentIDList, RequestCallback requestCallback) {
        if (!shouldRequestChallengeCounts(context))
            return false;

        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        // If there is no valid user, the method returns before the cooldown starts, so the next
        // call can try again at once.
        if (!PropellerSDKUtil.hasValidUser(userDetails))
            return false;

        // start the cooldown, you can only do this action again after the cooldown has ended
        PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
        // The cooldown starts before the request is sent and whatever its result. A failed request
        // still blocks retries until the cooldown ends. The value is multiplied by 1000, which
        // suggests it is stored in seconds; for example, 60 becomes 60000.
        cooldownManager.start(context,
                PropellerSDKDynamicData.COOLDOWN_SYNC_CHALLENGE_COUNTS.key(),
                (Long) PropellerSDKDynamicData.COOLDOWN_SYNC_CHALLENGE_COUNTS.value(context) * 1000);

        String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        String url = (String) PropellerSDKDynamicData.CHALLENGE_API_URL.value(context) + "/games/" + mGameID + "/groups/count/";

        ParameterMap map = new ParameterMap();
        map.add(Param.PID.value(), userID);
        // A null list makes the JSONArray constructor throw.
        map.add(Param.GLIST.value(), new JSONArray(tournamentIDList).toString());
        Map<String, Object> filterMap = new HashMap<String, Object>();
        filterMap.put("isTurn", true);
        filterMap.put("open", true);
        JSONObject filterObject = new JSONObject(filterMap);
        map.add(Param.FILTER.value(), filterObject.toString());

        Request request = new Request();
        request.method = RequestMethod.POST;
        request.url = url;
        request.params = map;
        request.authUser = userID;
        request.authToken = userToken;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Requests tournament information to the server.
     *
     * @param context           The activity context
     * @param requestCallback   The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestTournamentInfo(Activity context, RequestCallback requestCallback) {
        if (!shouldRequestTournamentInfo(context))
            return false;

        // start the cooldown, you can only do this action again after the cooldown has ended
        PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
        String cooldownKey = PropellerSDKDynamicData.COOLDOWN_SYNC_TOURNAMENT_INFO.key();
        cooldownManager.start(context, cooldownKey,
                (Long) PropellerSDKDynamicData.COOLDOWN_SYNC_TOURNAMENT_INFO.value(context) * 1000);

        // persist the cooldown end date
        PropellerSDKStorage.storeCooldownData(context, cooldownKey, cooldownManager.getEndDate(cooldownKey));

        String url = (String) PropellerSDKDynamicData.CDN_API_URL.value(context) + "/games/" + mGameID + "/tournaments/presence";

        ParameterMap map = new ParameterMap();

        Request request = new Request();
        request.method = RequestMethod.GET;
        request.url = url;
        request.params = map;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Requests dynamic data to the server.
     *
     * @param context           The activity context
     * @param currentChecksum   The current checksum of the dynamic data
     * @param requestCallback   The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestDynamicData(Activity context, String currentChecksum, RequestCallback requestCallback) {
        if (!shouldRequestDynamicData(context))
            return false;

        // start the cooldown, you can only do this action again after the cooldown has ended
        PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
        String cooldownKey = PropellerSDKDynamicData.COOLDOWN_REQUEST_DYNAMIC_DATA.key();
        // This uses the same key as cooldownKey, so the saved end date below matches the cooldown
        // that was started.
        cooldownManager.start(context,
                PropellerSDKDynamicData.COOLDOWN_REQUEST_DYNAMIC_DATA.key(),
                (Long) PropellerSDKDynamicData.COOLDOWN_REQUEST_DYNAMIC_DATA.value(context) * 1000);

        // persist the cooldown end date
        PropellerSDKStorage.storeCooldownData(context, cooldownKey, cooldownManager.getEndDate(cooldownKey));

        String url = getDynamicDataUrl(context, false);

        ParameterMap map = new ParameterMap();
        if (!TextUtils.isEmpty(currentChecksum)) {
            map.add(DataField.CHECKSUM.value(), currentChecksum);
        }

        Request request = new Request();
        request.method = RequestMethod.GET;
        request.url = url;
        request.params = map;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Requests dynamic data to the fallback CDN location.
     *
     * @param context           The activity context
     * @param currentChecksum   The current checksum of the dynamic data
     * @param requestCallback   The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestDynamicDataFallback(Activity context, String currentChecksum, RequestCallback requestCallback) {
        // The fallback does not check or start any cooldown. It only needs a network connection,
        // and its URL uses the default CDN base instead of the dynamic one.
        if (!shouldRequestDynamicDataFallback(context))
            return false;

        String url = getDynamicDataUrl(context, true);

        ParameterMap map = new ParameterMap();
        if (!TextUtils.isEmpty(currentChecksum)) {
            map.add(DataField.CHECKSUM.value(), currentChecksum);
        }

        Request request = new Request();
        request.method = RequestMethod.GET;
        request.url = url;
        request.params = map;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Request update of push notification details to the server.
     *
     * @param context           The activity context
     * @param pushToken         The new push token
     * @param pushProvider      The push provider
     * @param pushVersion       The new push version
     * @param deviceID          The device ID
     * @param requestCallback   The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestUpdatePushNotificationDetails(Activity context, String pushToken, String pushProvider, String pushVersion, String deviceID, RequestCallback requestCallback) {
        if (!shouldRequestUpdatePushNotificationDetails(context))
            return false;

        // This runs after the should-check, so the user details are loaded twice. Here the null
        // check is repeated against the second load.
        if (TextUtils.isEmpty(deviceID))
            return false;

        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (userDetails == null)
            return false;

        String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        String url = (String) PropellerSDKDynamicData.FUEL_API_URL.value(context) + "/games/" + mGameID + "/users/" + userID + "/devices";

        ParameterMap map = new ParameterMap();
        if (!TextUtils.isEmpty(pushToken)) {
            map.add(Param.PUSH_TOKEN.value(), pushToken);
        }

        if (!TextUtils.isEmpty(pushProvider)) {
            map.add(Param.PUSH_PROVIDER.value(), pushProvider);
        }

        if (!TextUtils.isEmpty(pushVersion)) {
            map.add(Param.PUSH_VERSION.value(), pushVersion);
        }

        map.add(Param.DEVICE_ID_ALT.value(), deviceID);

        Request request = new Request();
        request.method = RequestMethod.POST;
        request.url = url;
        request.params = map;
        request.authUser = userID;
        request.authToken = userToken;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Request to submit the match results to the server.
     *
     * @param context           The activity context
     * @param matchResult       The match results to be submitted
     * @param requestCallback   The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestSubmitMatchResult(Activity context, Bundle matchResult, RequestCallback requestCallback) {
        if (!shouldRequestSubmitMatchResults(context))
            return false;

        // A null matchResult throws here. A missing match ID puts "null" into the URL path.
        String matchID = matchResult.getString(PropellerSDKParam.MATCH_ID.value());
        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (userDetails == null)
            return false;

        String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        String url = (String) PropellerSDKDynamicData.FUEL_API_URL.value(context) + "/games/" + mGameID + "/matches/" + matchID + "/submit_score";

        ParameterMap map = new ParameterMap();
        map.add(PropellerSDKParam.SDK_ACTION.value(), PropellerSDKAction.RESULT.value());
        // This is appended after sdkAction, so a matchResult entry with the same key is added as
        // well and does not replace it.
        PropellerSDKUtil.appendToParameterMap(map, matchResult);

        Request request = new Request();
        request.method = RequestMethod.POST;
        request.url = url;
        request.params = map;
        request.authUser = userID;
        request.authToken = userToken;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Requests user values for the game. Currently disabled, no request is executed.
     *
     * @param context             The activity context
     * @param requestCallback     The callback for returning response information for the request
     * @param isGameDataRequest   The value that indicates whether to request game data or not
     * @return Always false
     */
    public boolean requestUserValues(final Activity context, final RequestCallback requestCallback, final boolean isGameDataRequest) {
        return false;
    }

    /**
     * Requests an update of the user details on the server.
     *
     * @param context             The activity context
     * @param userDataMap         The map object that contains user data to be updated
     * @param requestCallback     The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestUpdateUserInfo(Activity context, Map<String, Object> userDataMap, RequestCallback requestCallback) {
        if (!shouldRequestUpdateUserInfo(context))
            return false;

        Bundle cachedUserDetails = PropellerSDKStorage.loadUserDetails(context);
        if (cachedUserDetails == null)
            return false;

        String userID = cachedUserDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = cachedUserDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        String url = (String) PropellerSDKDynamicData.FUEL_API_URL.value(context) + "/update_details_for_pid";

        ParameterMap params = new ParameterMap();
        params.add(Param.PID.value(), userID);
        // Only non-empty String values are sent, each as update[key]. All other value types are
        // dropped without notice. A null map throws.
        for(String key : userDataMap.keySet()) {
            Object value = userDataMap.get(key);
            if (value instanceof String) {
                String stringValue = (String)value;
                if (!TextUtils.isEmpty(stringValue)) {
                    params.add(Param.UPDATE.value() + "[" + key + "]", stringValue);
                }
            }
        }
        Request request = new Request();
        request.method = RequestMethod.POST;
        request.url = url;
        request.params = params;
        request.authUser = userID;
        request.authToken = userToken;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    /**
     * Requests the list of user avatars.
     *
     * @param context             The activity context
     * @param requestCallback     The callback for returning response information for the request
     * @return True if request has been executed, false otherwise
     */
    public boolean requestUserAvatars(Activity context, RequestCallback requestCallback) {
        if (!shouldRequestUserAvatars(context))
            return false;

        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (userDetails == null)
            return false;

        String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        String url = (String) PropellerSDKDynamicData.FUEL_API_URL.value(context) + "/get_base_avatars";

        ParameterMap params = new ParameterMap();
        params.add(Param.PID.value(), userID);

        Request request = new Request();
        request.method = RequestMethod.GET;
        request.url = url;
        request.params = params;
        request.authUser = userID;
        request.authToken = userToken;
        requestOnUiThread(context, request, requestCallback);
        return true;
    }

    private void addAuthentication(ParameterMap map, String authUser, String authToken) {
        map.add(Param.AUTH_USER.value(), authUser);
        map.add(Param.AUTH_TOKEN.value(), authToken);
        map.add(Param.AUTH_GAME_ID.value(), mGameID);
    }

    private String getDynamicDataUrl(Context context, boolean useFallback) {
        // With useFallback, the built-in default CDN base is used instead of the server-supplied
        // one. This lets dynamic data still load if the supplied URL is bad.
        String baseUrlPath = useFallback ? (String) PropellerSDKDynamicData.CDN_API_URL.defaultValue() : (String) PropellerSDKDynamicData.CDN_API_URL.value(context);
        return baseUrlPath + "/games/" + mGameID + "/dynamic_information";
    }

    private boolean shouldRequestChallengeCounts(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        // check cooldown if we should attempt to update
        PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
        return cooldownManager.hasExpired(PropellerSDKDynamicData.COOLDOWN_SYNC_CHALLENGE_COUNTS.key());
    }

    /**
     * The cooldown applies only once dynamic data with a checksum is cached. Without one, a
     * request is always allowed when the device is online.
     */
    private boolean shouldRequestDynamicData(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        // if dynamic data with a checksum is already cached, check cooldown
        Bundle dynamicData = PropellerSDKStorage.loadDynamicData(context);
        if (dynamicData != null) {
            String checksum = dynamicData.getString(DataField.CHECKSUM.value());
            if (!TextUtils.isEmpty(checksum)) {
                PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
                return cooldownManager.hasExpired(PropellerSDKDynamicData.COOLDOWN_REQUEST_DYNAMIC_DATA.key());
            }
        }
        return true;
    }

    private boolean shouldRequestDynamicDataFallback(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        return true;
    }

    private boolean shouldRequestTournamentInfo(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        // check cooldown if we should attempt to update
        PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
        return cooldownManager.hasExpired(PropellerSDKDynamicData.COOLDOWN_SYNC_TOURNAMENT_INFO.key());
    }

    private boolean shouldRequestUserInfo(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        return true;
    }

    private boolean shouldRequestUpdatePushNotificationDetails(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (userDetails == null)
            return false;

        String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userToken))
            return false;

        return true;
    }

    private boolean shouldRequestSubmitMatchResults(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        Bundle userDetails = PropellerSDKStorage.loadUserDetails(context);
        if (userDetails == null)
            return false;

        String userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
        String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userToken))
            return false;

        return true;
    }

    /**
     * Nothing in this class calls this method, since requestUserValues always returns false.
     */
    private boolean shouldRequestUserValues(Context context, boolean isGameDataRequest) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        if (isGameDataRequest) {
            // check cooldown if game data request
            PropellerSDKCooldownManager cooldownManager = PropellerSDKCooldownManager.instance();
            return cooldownManager.hasExpired(PropellerSDKDynamicData.COOLDOWN_SYNC_USER_VALUES.key());
        }

        return true;
    }

    private boolean shouldRequestUpdateUserInfo(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        return true;
    }

    private boolean shouldRequestUserAvatars(Context context) {
        if (!PropellerSDKUtil.hasNetworkConnection(context))
            return false;

        return true;
    }

    /**
     * Posts the request to the activity's UI thread, so the request methods return before it is
     * sent. The request is sent later on that thread, not by the caller.
     */
    private void requestOnUiThread(final Activity activity, final Request request, final RequestCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request(activity, request, callback);
            }
        });
    }
    
    /**
     * Runs on the UI thread through requestOnUiThread. It adds the auth params to request.params,
     * splits the URL into base and path for the HTTP client, and sends the request by method.
     * Every outcome reaches exactly one callback method, except for the cases noted below.
     */
    private void request(final Activity activity, final Request request, final RequestCallback callback) {
        // The auth params are added only when both authUser and authToken are non-empty. This
        // changes request.params in place, so a Request sent twice carries the auth params twice.
        if (!TextUtils.isEmpty(request.authUser) && !TextUtils.isEmpty(request.authToken))
            addAuthentication(request.params, request.authUser, request.authToken);

        Uri uri = Uri.parse(request.url);
        String baseUrl = PropellerSDKUtil.getBaseUrl(uri);
        String urlPath = PropellerSDKUtil.getUrlPath(uri);

        AsyncHttpClient client = PropellerSDKUtil.getHttpClient(activity, baseUrl);
        AsyncCallback requestCallback = new AsyncCallback() {
            @Override
            public void onError(Exception e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "HTTP AsyncCallback error");

                // determine failure event
                String analyticsEventDescription = e.getClass().getSimpleName() + ": " + e.getMessage();

                // send analytics error
                HashMap<String, Object> errorData = new HashMap<String, Object>();
                errorData.put(PropellerSDKAnalytics.ErrorDataField.URL.value(), request.url);
                PropellerSDKAnalytics.instance().sendErrorAnalytics(activity, PropellerSDKAnalytics.Event.FUEL_API, analyticsEventDescription, errorData);

                String description = "An unknown error occurred connecting to the server";
                // Only an HttpRequestException whose response has a positive status changes the
                // monitor text. Every other exception keeps the generic description.
                if (e instanceof HttpRequestException) {
                    HttpRequestException exception = (HttpRequestException) e;
                    HttpResponse response = exception.getHttpResponse();
                    if (response != null) {
                        int status = response.getStatus();
                        if (status > 0) {
                            description = "Server responsed with HTTP status code: " + status;
                        }
                    }
                }
                PropellerSDKServerAPIMonitor.instance().update(activity, request.url, false, description);
                callback.onNonRecoverableError(request, e);
            }

            @Override
            public void onComplete(HttpResponse httpResponse) {
                int status = httpResponse.getStatus();
                // Any status other than exactly 200 counts as a failure, including 201 and other
                // 2xx codes.
                if (status != 200) {
                    PropellerSDKServerAPIMonitor.instance().update(activity, request.url, false, "Server responded with HTTP status code: " + status);

                    // determine failure event
                    if ((status <= 599 && status >= 400) || (status <= 206 && status >= 204)) {
                        // send analytics error
                        HashMap<String, Object> errorData = new HashMap<String, Object>();
                        errorData.put(PropellerSDKAnalytics.ErrorDataField.CODE.value(), status);
                        errorData.put(PropellerSDKAnalytics.ErrorDataField.URL.value(), request.url);
                        PropellerSDKAnalytics.instance().sendErrorAnalytics(activity, PropellerSDKAnalytics.Event.FUEL_API, "HTTP request error", errorData);
                    }

                    callback.onFailed(request, httpResponse);
                    return;
                }

                // The monitor marks the call as successful on status 200, before the body is
                // checked. A later empty body or JSON error does not change this.
                PropellerSDKServerAPIMonitor.instance().update(activity, request.url, true, "Server responded with HTTP status code: " + status);
                String resultString = httpResponse.getBodyAsString();
                if (TextUtils.isEmpty(resultString)) {
                    callback.onFailed(request, httpResponse);
                    return;
                }

                // resultMap stays null when the JSON cannot be parsed, so the null check below
                // sends it to onFailed.
                Map<String, Object> resultMap = null;
                try {
                    JSONObject json = new JSONObject(resultString);
                    resultMap = JSONHelper.toMap(json);
                } catch (JSONException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "HTTP AsyncCallback JSON result parsing error");

                    // determine failure event
                    String analyticsEventDescription = e.getClass().getSimpleName() + ": " + e.getMessage();

                    // send analytics error
                    HashMap<String, Object> errorData = new HashMap<String, Object>();
                    errorData.put(PropellerSDKAnalytics.ErrorDataField.URL.value(), request.url);
                    PropellerSDKAnalytics.instance().sendErrorAnalytics(activity, PropellerSDKAnalytics.Event.FUEL_API, analyticsEventDescription, errorData);
                }

                // validate result, we should get a valid result map here
                if (resultMap == null) {
                    callback.onFailed(request, httpResponse);
                    return;
                }

                // check success response
                boolean isSuccess = (Boolean) resultMap.get(DataField.SUCCESS.value());
                if (!isSuccess) {
                    // This cast throws if errorcode is present but is not a string.
                    String errorCode = (String) resultMap.get(DataField.ERROR_CODE.value());
                    // If success is false and there is no error code, the call goes to onFailed,
                    // not onError.
                    if (TextUtils.isEmpty(errorCode)) {
                        callback.onFailed(request, httpResponse);
                    } else if (errorCode.equals("INVALID_TOKEN")) {
                        // user token validation error, request for new user token
                        requestTokenRenewal(activity, request, callback);
                    } else {
                        callback.onError(request, resultMap);
                    }
                } else {
                    callback.onCompleted(request, resultMap);
                }
            }
        };

        // PUT sends nothing and never calls the callback. POST_JSON sends request.payload as the
        // body and ignores params, including any auth params.
        switch (request.method) {
            case GET:
                client.get(urlPath, request.params, requestCallback);
                break;
            case POST:
                client.post(urlPath, request.params, requestCallback);
                break;
            case POST_JSON:
                client.post(urlPath, "application/json", request.payload, requestCallback);
                break;
            case PUT:
                break;
            case DELETE:
                client.delete(urlPath, request.params, requestCallback);
                break;
        }
    }

    /**
     * Handles an INVALID_TOKEN reply: posts the stored user ID and token as pid and oldToken, and
     * on success stores the new token and sends the original request again with it. If no user ID
     * or token is stored, it only logs a warning, and the original callback is never called.
     */
    private void requestTokenRenewal(final Activity activity, final Request originalRequest, final RequestCallback originalCallback) {
        // intercepts HTTP result callback in order to issue a new token request
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onCompleted(Request request, Map<String, Object> responseResult) {
                // cache the new token for subsequent server requests
                Map<String, Object> result = (Map<String, Object>) responseResult.get(DataField.RESULT.value());
                String token = (String) result.get(DataField.TOKEN.value());

                Bundle userDetails = PropellerSDKStorage.loadUserDetails(activity);
                if (userDetails != null) {
                    userDetails.putString(PropellerSDKUserDetail.TOKEN.value(), token);
                    // The original request is sent again only if the new token was stored. If
                    // storing fails, or no user details are cached, the original callback gets no
                    // call at all.
                    if (PropellerSDKStorage.storeUserDetails(activity, userDetails)) {
                        // user details have been stored, execute the original request
                        originalRequest.authToken = token;
                        // Sending the request again can get INVALID_TOKEN again, which starts
                        // another renewal. Nothing here limits how many times this repeats.
                        requestOnUiThread(activity, originalRequest, originalCallback);
                    }
                }
            }

            @Override
            public void onError(Request request, Map<String, Object> errorResult) {
                originalCallback.onError(request, errorResult);
            }

            @Override
            public void onFailed(Request request, HttpResponse httpResponse) {
                originalCallback.onFailed(request, httpResponse);
            }

            @Override
            public void onNonRecoverableError(Request request, Exception exception) {
                originalCallback.onNonRecoverableError(request, exception);
            }
        };

        // renew token
        String userID = null;
        String userToken = null;
        Bundle userDetails = PropellerSDKStorage.loadUserDetails(activity);
        if (userDetails != null) {
            userID = userDetails.getString(PropellerSDKUserDetail.ID.value());
            userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
        }

        // validate user credentials
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userToken)) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Undefined user ID and/or user token");
            return;
        }

        String baseUrl = (String) PropellerSDKDynamicData.FUEL_API_URL.value(activity);
        String url = baseUrl + "/games/";
        ParameterMap params = new ParameterMap();
        params.add(Param.PID.value(), userID);
        params.add(Param.GAME_ID.value(), mGameID);
        params.add(Param.GAME_SECRET.value(), mGameSecret);
        params.add(Param.OLD_TOKEN.value(), userToken);

        Request request = new Request();
        request.method = RequestMethod.POST;
        request.url = url;
        request.params = params;
        // This request has no authUser or authToken, so request() adds no auth params to it. The
        // old token travels only as oldToken.
        requestOnUiThread(activity, request, callback);
    }
}
