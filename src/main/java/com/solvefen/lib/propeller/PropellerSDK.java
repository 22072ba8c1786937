/*
 * Runs the SDK screen's setup and server traffic and passes results on to the host app by
 * broadcasts limited to its own package. On a fresh create, sdkOnCreate starts the server clients
 * and then login fetches the user. Storing that user starts match result submission and the
 * tournament-info-then-challenge-count chain, which ends in an ACTION_CHALLENGE_COUNT broadcast.
 * The page actions and the broadcasts share the static sActivity set by setPropellerSDKActivity,
 * while the notification handlers are static and take their own Context.
 */
package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's centre: the hooks of its screen, the start of its server clients, the user details,
 * dynamic data and challenge counts, and its notifications.
 */
public final class PropellerSDK {

    /** Broadcast (to the app's own package) when the page reports the player's challenge count. */
    public static final String ACTION_CHALLENGE_COUNT = "PropellerSDKChallengeCountUpdated";
    /** Broadcast (to the app's own package) with the game data the user values request brings. */
    public static final String ACTION_USER_VALUES = "PropellerSDKUserValuesUpdated";
    /** Broadcast (to the app's own package) when a tapped notification reaches the SDK. */
    public static final String ACTION_NOTIFICATION = "PropellerSDKNotificationReceived";

    static boolean sApplicationHasResumedFromBackground;
    /**
     * Set by setPropellerSDKActivity and read by the page actions; it can be null, which the two
     * broadcast methods check for.
     */
    static Activity sActivity;

    private static PropellerSDK sInstance;

    private PropellerSDK() {
    }

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized PropellerSDK instance() {
        if (sInstance == null) {
            sInstance = new PropellerSDK();
        }
        return sInstance;
    }

    /** The game's activity, from its start: a tapped notification brings it back, with the game's icon. */
    public static void setGameActivity(Activity activity) {
        // Only passes the activity to PropellerSDKStorage; the activity itself is not kept here.
        PropellerSDKStorage.storeApplicationData(activity);
    }

    static void setPropellerSDKActivity(Activity activity) {
        sActivity = activity;
    }

    /** The debug environment once it has been pointed somewhere, else production. */
    static PropellerSDKEnvironment getEnvironment() {
        // Evaluated on each call, so an empty or absent DEBUG online URL selects PRODUCTION at
        // that moment.
        return TextUtils.isEmpty(PropellerSDKEnvironment.DEBUG.onlineSdkUrl())
                ? PropellerSDKEnvironment.PRODUCTION : PropellerSDKEnvironment.DEBUG;
    }

    /** Social login data is a JSON object naming its provider. */
    static boolean validateSocialLoginData(String data) {
        JSONObject json = JSONHelper.parseJSONObject(data);
        // Null, empty or unparsable data fails, and so does an object whose provider is missing or
        // empty.
        return json != null && !TextUtils.isEmpty(json.optString("provider"));
    }

    /* --- screen hooks --- */

    /** Starts the server clients with the game's launch parameters, then logs in. */
    void sdkOnCreate(Activity activity, Bundle savedInstanceState) {
        // Both intent extras are keyed by the app's package name followed by a fixed suffix.
        Bundle params = activity.getIntent().getBundleExtra(
                activity.getPackageName() + PropellerSDKActivity.INTENT_EXTRA_PSDK_PARAMS);
        String gameID = params.getString(PropellerSDKParam.GAME_ID.value());
        // FuelAPI is set up here, before login, which reaches it through FuelAPI.instance().
        FuelAPI.init(gameID, params.getString(PropellerSDKParam.GAME_SECRET.value()));
        PropellerSDKAnalytics.init(gameID, getEnvironment().analyticsId(), "android",
                Build.VERSION.RELEASE, params.getString(PropellerSDKParam.PLATFORM_VERSION.value()),
                params.getString(PropellerSDKParam.LAUNCHER_VERSION.value()),
                params.getString(PropellerSDKParam.GAME_BUILD.value()));
        // The monitor is created and enabled only the first time; later creates reuse it with its
        // existing server list.
        if (PropellerSDKServerAPIMonitor.instance() == null) {
            PropellerSDKServerAPIMonitor.initialize(Arrays.asList(
                    new PropellerSDKServerAPI("fuel", getEnvironment().fuelApiUrl()),
                    new PropellerSDKServerAPI("challenge", getEnvironment().challengeApiUrl()),
                    new PropellerSDKServerAPI("cdn", getEnvironment().cdnApiUrl())));
            PropellerSDKServerAPIMonitor.instance().setEnabled(true);
        }
        String language = params.getString(PropellerSDKParam.LANG_CODE.value());
        // With no language code in the params, the device's default language is used.
        LocalizedString.sharedInstance().setLanguage(
                language == null ? Locale.getDefault().getLanguage() : language);
        Bundle launchParams = activity.getIntent().getBundleExtra(
                activity.getPackageName() + PropellerSDKActivity.INTENT_EXTRA_PSDK_LAUNCH_PARAMS);
        // A null saved state means a fresh create, not a recreation, so the match result is stored
        // and login runs once per launch instead of again after a configuration change.
        if (savedInstanceState == null) {
            // Only a launch whose SDK action is RESULT stores its launch params as the pending
            // match result for submitMatchResult.
            if (PropellerSDKAction.RESULT.value().equals(launchParams.getString(PropellerSDKParam.SDK_ACTION.value()))) {
                PropellerSDKStorage.storeLastOnlineMatchResultData(activity, launchParams);
            }
            login(activity);
        }
    }

    // The screen's other lifecycle hooks have nothing to do here.

    void sdkOnRestart(Activity activity) {
    }

    void sdkOnStart(Activity activity) {
    }

    void sdkOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    void sdkOnResume(Activity activity) {
    }

    void sdkOnPause(Activity activity) {
    }

    void sdkOnSaveInstanceState(Activity activity, Bundle outState) {
    }

    void sdkOnStop(Activity activity) {
    }

    void sdkOnDestroy(Activity activity) {
    }

    /* --- page actions --- */

    /** Stores the page's user details (merged key by key); an empty Bundle logs the user out. */
    boolean updateUserDetails(Bundle userDetails) {
        return PropellerSDKStorage.storeUserDetails(sActivity, userDetails);
    }

    /** Asks for the dynamic data, from the fallback CDN when the current one fails. */
    boolean requestDynamicData() {
        final Activity activity = sActivity;
        final FuelAPI fuelAPI = FuelAPI.instance();
        Bundle dynamicData = PropellerSDKStorage.loadDynamicData(activity);
        // The stored checksum, or null when nothing is stored, goes with both the first request
        // and the fallback.
        final String checksum = dynamicData == null ? null
                : dynamicData.getString(FuelAPI.DataField.CHECKSUM.value());
        // One callback serves both requests, so data from either source is stored the same way.
        final FuelAPI.RequestCallback callback = new FuelAPI.RequestCallback() {
            @Override
            public void onCompleted(FuelAPI.Request request, Map<String, Object> responseResult) {
                storeDynamicData(activity, responseResult);
            }
        };
        // The value returned is the first request's; the fallback's outcome does not reach the
        // caller.
        return fuelAPI.requestDynamicData(activity, checksum, new FuelAPI.RequestCallback() {
            @Override
            public void onCompleted(FuelAPI.Request request, Map<String, Object> responseResult) {
                callback.onCompleted(request, responseResult);
            }

            @Override
            public void onFailed(FuelAPI.Request request, com.turbomanage.httpclient.HttpResponse httpResponse) {
                // An HTTP failure and a non-recoverable error both switch to the fallback, whose
                // callback overrides only onCompleted.
                fuelAPI.requestDynamicDataFallback(activity, checksum, callback);
            }

            @Override
            public void onNonRecoverableError(FuelAPI.Request request, Exception exception) {
                fuelAPI.requestDynamicDataFallback(activity, checksum, callback);
            }
        });
    }

    /**
     * Each of these three checks always answers false.
     */
    boolean hasSocialLogin() {
        return false;
    }

    boolean hasSocialInvite() {
        return false;
    }

    boolean hasSocialShare() {
        return false;
    }

    /** Tells the app the count of challenges waiting for the player. */
    void setChallengeCounts(int count) {
        Context context = sActivity;
        if (context != null) {
            // setPackage limits delivery to this app; the count travels in the int extra "count".
            context.sendBroadcast(new Intent(ACTION_CHALLENGE_COUNT)
                    .setPackage(context.getPackageName()).putExtra("count", count));
        }
    }

    /** Tells the app the game data that came with the user values. */
    void broadcastUserValues(Bundle gameData) {
        Context context = sActivity;
        if (context != null) {
            Intent intent = new Intent(ACTION_USER_VALUES).setPackage(context.getPackageName());
            // The game data's keys are copied to the intent's top level instead of being nested
            // under one extra; with null game data, the broadcast goes out with no extras.
            if (gameData != null) {
                intent.putExtras(gameData);
            }
            context.sendBroadcast(intent);
        }
    }

    /* --- notifications --- */

    /**
     * Posts the local notification whose alarm came due, unless local notifications or this one
     * are switched off. Its text is the alarm's "message", else the stored message for its type.
     */
    static void handleLocalNotification(Context context, Intent received, Intent notificationActivityIntent) {
        // Until the player sets them, every kind of notification is on.
        if (PropellerSDKStorage.hasEnabledNotificationsMask(context)
                && !PropellerSDKNotificationManager.isEnabled(context, PropellerSDKNotificationType.LOCAL)) {
            return;
        }
        // A missing extras bundle is replaced by an empty one, so the lookups below need no null
        // checks.
        Bundle extras = received.getExtras() == null ? new Bundle() : received.getExtras();
        PropellerSDKLocalNotification type = findLocalNotification(received.getData());
        String message = extras.getString(PropellerSDKParam.MESSAGE.value());
        // An alarm whose id matches no known type skips the per-type checks and must carry its own
        // message.
        if (type != null) {
            Bundle active = PropellerSDKStorage.loadLocalNotificationActiveStates(context);
            // A stored per-type state wins; without one, the type's default decides whether this
            // notification is shown.
            if (!(active != null && active.containsKey(type.key())
                    ? active.getBoolean(type.key()) : type.defaultActiveState())) {
                return;
            }
            Bundle messages = PropellerSDKStorage.loadLocalNotificationMessages(context);
            // The alarm's own message takes precedence; the stored text for the type is used only
            // when the alarm has none.
            if (message == null && messages != null) {
                message = messages.getString(type.key());
            }
        }
        if (TextUtils.isEmpty(message)) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "No message for local notification " + received.getData());
            return;
        }
        // The alarm's extras are copied onto the activity intent before it is posted with the
        // notification.
        notificationActivityIntent.putExtras(extras);
        PropellerSDKUtil.postNotification(context, notificationActivityIntent,
                PropellerSDKUtil.getNotificationSmallIconResId(context), message,
                PropellerSDKUtil.getNotificationLargeIconBitmap(context),
                PropellerSDKUtil.getApplicationLabel(context), message, 1);
    }

    /** Hands a tapped notification's data to the app. */
    static void handleNotification(Context context, Bundle data, boolean newLaunch) {
        // Shown notifications are cleared before the app is told, whether or not data came with
        // the tap; newLaunch passes through unchanged as the "newLaunch" extra.
        PropellerSDKUtil.clearNotifications(context);
        Intent intent = new Intent(ACTION_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("newLaunch", newLaunch);
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);
    }

    private static PropellerSDKLocalNotification findLocalNotification(Uri uri) {
        // The id is the URI's last path segment, so a null URI or one without a path gives no
        // type.
        String id = uri == null ? null : uri.getLastPathSegment();
        if (id != null) {
            for (PropellerSDKLocalNotification type : PropellerSDKLocalNotification.values()) {
                // Matching is by prefix, and the first type in declaration order whose id prefix
                // matches is returned.
                if (id.startsWith(type.notificationId(null))) {
                    return type;
                }
            }
        }
        return null;
    }

    /* --- server calls --- */

    private void login(final Activity activity) {
        // The user is looked up by the UID from PropellerSDKUtil; only onCompleted is overridden
        // here.
        FuelAPI.instance().requestUserInfo(activity, PropellerSDKUtil.getUID(activity), null, null,
                new FuelAPI.RequestCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onCompleted(FuelAPI.Request request, Map<String, Object> responseResult) {
                        // The user sits at result.user in the response; if either level is
                        // missing, nothing is stored and no further sync runs.
                        Map<String, Object> result = (Map<String, Object>) responseResult.get(FuelAPI.DataField.RESULT.value());
                        Map<String, Object> user = result == null ? null
                                : (Map<String, Object>) result.get(FuelAPI.DataField.USER.value());
                        if (user == null) {
                            return;
                        }
                        // putString skips null fields and stores the rest as their toString, so a
                        // numeric id is kept as text.
                        Bundle details = new Bundle();
                        putString(details, PropellerSDKUserDetail.ID, user.get(FuelAPI.DataField.ID.value()));
                        putString(details, PropellerSDKUserDetail.TOKEN, user.get(FuelAPI.DataField.PLAYER_TOKEN.value()));
                        putString(details, PropellerSDKUserDetail.ANALYTICS_ID, user.get(FuelAPI.DataField.ANALYTICS_ID.value()));
                        putString(details, PropellerSDKUserDetail.TYPE, user.get(FuelAPI.DataField.USER_TYPE.value()));
                        putString(details, PropellerSDKUserDetail.NICKNAME, user.get(FuelAPI.DataField.NICKNAME.value()));
                        // Match submission and tournament sync run only when storing the details
                        // reports success.
                        if (PropellerSDKStorage.storeUserDetails(activity, details)) {
                            submitMatchResult(activity);
                            syncTournamentInfo(activity);
                        }
                    }
                });
    }

    /** Submits the match result the screen was launched with, unless the page has posted it. */
    private void submitMatchResult(final Activity activity) {
        Bundle matchResult = PropellerSDKStorage.loadLastOnlineMatchResultData(activity);
        // Nothing is pending when no result was stored or an earlier submit cleared it.
        if (matchResult == null || matchResult.isEmpty()) {
            return;
        }
        // The SDK action marker stored with the launch params is removed, so only the match data
        // is submitted.
        matchResult.remove(PropellerSDKParam.SDK_ACTION.value());
        FuelAPI.instance().requestSubmitMatchResult(activity, matchResult, new FuelAPI.RequestCallback() {
            @Override
            public void onCompleted(FuelAPI.Request request, Map<String, Object> responseResult) {
                // The pending result is cleared only on completion, so an unfinished submit leaves
                // it stored for a later login.
                PropellerSDKStorage.storeLastOnlineMatchResultData(activity, null);
            }
        });
    }

    private static void putString(Bundle bundle, PropellerSDKUserDetail key, Object value) {
        if (value != null) {
            bundle.putString(key.value(), value.toString());
        }
    }

    /** Tournament info, then the challenge counts of the tournament it names. */
    private void syncTournamentInfo(final Activity activity) {
        FuelAPI fuelAPI = FuelAPI.instance();
        // Without a FuelAPI instance nothing is requested, not even the challenge counts.
        if (fuelAPI == null) {
            return;
        }
        // When requestTournamentInfo returns false, counts are requested at once from whatever
        // tournament info is already stored.
        if (!fuelAPI.requestTournamentInfo(activity, new FuelAPI.RequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted(FuelAPI.Request request, Map<String, Object> responseResult) {
                Object result = responseResult.get(FuelAPI.DataField.RESULT.value());
                if (result instanceof Map) {
                    try {
                        // Stored as JSON text, the form that syncChallengeCounts parses back.
                        PropellerSDKStorage.storeTournamentInfoData(activity,
                                JSONHelper.toJSONObject((Map<String, Object>) result).toString());
                    } catch (JSONException e) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Invalid tournament info");
                    }
                }
                // Counts are requested whether or not the new info could be saved.
                syncChallengeCounts(activity);
            }
        })) {
            syncChallengeCounts(activity);
        }
    }

    private void syncChallengeCounts(Activity activity) {
        List<String> tournamentIDs = new ArrayList<>();
        JSONObject tournamentInfo = JSONHelper.parseJSONObject(PropellerSDKStorage.loadTournamentInfoData(activity));
        // With no stored info, or no id in it, the list stays empty and the request goes out with
        // no tournament ids.
        if (tournamentInfo != null && tournamentInfo.has(FuelAPI.DataField.ID.value())) {
            tournamentIDs.add(tournamentInfo.optString(FuelAPI.DataField.ID.value()));
        }
        FuelAPI.instance().requestChallengeCounts(activity, tournamentIDs, new FuelAPI.RequestCallback() {
            @Override
            public void onCompleted(FuelAPI.Request request, Map<String, Object> responseResult) {
                Object result = responseResult.get(FuelAPI.DataField.RESULT.value());
                Object count = result instanceof Map ? ((Map<?, ?>) result).get(FuelAPI.DataField.COUNT.value()) : null;
                // A missing or non-numeric count sends no broadcast; a Number is truncated to int,
                // so 3.0 gives 3.
                if (count instanceof Number) {
                    setChallengeCounts(((Number) count).intValue());
                }
            }
        });
    }

    /** Stores each dynamic value as its JSON under its key, with the data's checksum. */
    @SuppressWarnings("unchecked")
    private static void storeDynamicData(Activity activity, Map<String, Object> responseResult) {
        Object result = responseResult.get(FuelAPI.DataField.RESULT.value());
        // A response without a result map, or without a data map inside it, leaves the stored
        // dynamic data untouched.
        if (!(result instanceof Map)) {
            return;
        }
        Map<String, Object> resultMap = (Map<String, Object>) result;
        Object data = resultMap.get(FuelAPI.DataField.DATA.value());
        if (!(data instanceof Map)) {
            return;
        }
        Bundle dynamicData = new Bundle();
        try {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) data).entrySet()) {
                // Only object-valued entries are kept, each as its JSON text; for example data
                // {"a":{"x":1},"b":5} stores only a = {"x":1}.
                if (entry.getValue() instanceof Map) {
                    dynamicData.putString(entry.getKey(),
                            JSONHelper.toJSONObject((Map<String, Object>) entry.getValue()).toString());
                }
            }
        } catch (JSONException e) {
            // One value that cannot be converted abandons the whole batch, so the previous dynamic
            // data stays.
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Invalid dynamic data");
            return;
        }
        Object checksum = resultMap.get(FuelAPI.DataField.CHECKSUM.value());
        if (checksum != null) {
            // Saved under the same key that requestDynamicData reads, so the next request sends
            // this checksum.
            dynamicData.putString(FuelAPI.DataField.CHECKSUM.value(), checksum.toString());
        }
        PropellerSDKStorage.storeDynamicData(activity, dynamicData);
    }
}
