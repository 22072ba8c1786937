/*
 * Persists SDK state in one Android SharedPreferences file per storage category and reads it back
 * as Bundle or List values. Each public load or store method names a SharedPreferenceType and goes
 * through loadBundle, loadList, storeBundle or storeList. Those open the file through
 * getSharedPreferences and choose the on-disk layout from a version number. Several single-value
 * store methods work as read-modify-write: they load the category's whole Bundle, change one key
 * and store the whole Bundle back, so they write nothing when the load returns null. Failures are
 * logged and, when reportErrors is set and PropellerSDKAnalytics.instance() is non-null, sent as
 * PERSISTENT_STORAGE error events carrying the type name and, where relevant, the key, data and
 * version.
 */
package com.solvefen.lib.propeller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solvefen.lib.propeller.PropellerSDKAnalytics.ErrorDataField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; everything it keeps lives in the preference files, so callers on any
 * path see the same data as long as they pass a Context from the same application.
 */
final class PropellerSDKStorage {

    /**
     * Each constant pairs a category with its preferences file suffix and with the layout version
     * storeBundle or storeList writes for it. In layout 0 a Bundle is kept as one typed preference
     * per entry, or a list as a JSON array string under "data". In layout 1 the whole Bundle is
     * one JSON string under "data", next to a "version" entry. Changing a constant's version makes
     * its next non-empty store clear the file and rewrite it in the new layout.
     */
    private enum SharedPreferenceType {
        USER_DETAILS(".user_details", 0),
        SOCIAL_LOGIN(".social_login", 0),
        DYNAMIC_DATA(".dynamic_data", 0),
        TOURNAMENT_INFO(".tournament_info", 0),
        COOLDOWN(".cooldown", 0),
        APPLICATION(".application", 0),
        LAST_MATCH_RESULT(".last_match_result", 1),
        LAST_ONLINE_MATCH_RESULT(".last_online_match_result", 1),
        CACHED_IMAGE(".cached_image", 0),
        ANALYTICS_EVENTS(".analytics_events", 0),
        USER_CONDITIONS(".user_conditions", 1),
        USER_VALUES(".user_values", 1),
        FUEL_DATA(".fuel_data", 1),
        DYNAMICS_USER_VALUES(".dynamics_user_values", 1),
        DYNAMICS_FUEL_DATA(".dynamics_fuel_data", 1),
        ENABLED_NOTIFICATIONS_MASK(".enabled_notifications_mask", 0),
        NOTIFICATION_ICON(".notification_icon", 0),
        LOCAL_NOTIFICATION_MESSAGES(".local_notification_messages", 1),
        LOCAL_NOTIFICATION_ACTIVE_STATES(".local_notification_active_states", 1);

        /**
         * Appended to the package name and ".psdk" to build the file name, so it has to differ
         * between constants. The social login and tournament info stores also use it as the key of
         * their single string entry.
         */
        private String mQualifier;
        /**
         * Used only when writing; reads go by the version found in the file instead.
         */
        private int mVersion;

        private SharedPreferenceType(String qualifier, int version) {
            mQualifier = qualifier;
            mVersion = version;
        }

        public String qualifier() { return mQualifier; }
        public int version() { return mVersion; }
    }

    /**
     * Version-1 files store their layout number under this key. An absent entry reads as 0, which
     * is why version-0 Bundle files work without ever writing it.
     */
    private static final String SHARED_PREFERENCES_KEY_VERSION =
            "version";
    /**
     * In JSON layouts this key holds the serialized data. The notification mask and notification
     * icon files use the same key for their single int entry.
     */
    private static final String SHARED_PREFERENCES_KEY_DATA =
            "data";
    /**
     * Key of the launching Activity's class name in the APPLICATION file.
     */
    private static final String SHARED_PREFERENCES_KEY_APPLICATION_LAUNCH_ACTIVITY =
            "applicationLaunchActivity";
    /**
     * Key of the application icon resource id in the APPLICATION file.
     */
    private static final String SHARED_PREFERENCES_KEY_APPLICATION_ICON =
            "applicationIcon";
    /**
     * Key of the first-run flag in the APPLICATION file; its presence, not only its value, matters
     * to storeApplicationData.
     */
    private static final String SHARED_PREFERENCES_KEY_APPLICATION_FIRST_RUN =
            "applicationFirstRun";

    /**
     * Throws rather than just being private, so even a reflective instantiation fails; every
     * member is static.
     */
    private PropellerSDKStorage() {
        throw new AssertionError("Cannot instantiate " + this.getClass().getSimpleName());
    }

    /**
     * Returns null when context or type is null, so each caller's null check on the result also
     * covers bad arguments. The file name is the package name, then ".psdk", then the qualifier;
     * for example, package com.example.game with COOLDOWN opens com.example.game.psdk.cooldown.
     * The file is always opened in private mode.
     */
    private static SharedPreferences getSharedPreferences(Context context,
                                                          PropellerSDKStorage.SharedPreferenceType sharedPreferenceType,
                                                          boolean reportErrors) {
        SharedPreferences sharedPreferences = null;

        if (context != null && sharedPreferenceType != null) {
            context = context.getApplicationContext();
            String nameKey = context.getPackageName();
            nameKey += ".psdk";
            nameKey += sharedPreferenceType.qualifier();

            sharedPreferences = context.getSharedPreferences(nameKey, Context.MODE_PRIVATE);

            // Reporting is skipped whenever instance() returns null or reportErrors is false; the
            // method returns null either way.
            PropellerSDKAnalytics propellerSDKAnalytics = PropellerSDKAnalytics.instance();
            if (sharedPreferences == null && reportErrors && propellerSDKAnalytics != null) {
                Map<String, Object> errorData = new HashMap<String, Object>();
                errorData.put(ErrorDataField.TYPE.value(), sharedPreferenceType.name());
                propellerSDKAnalytics.sendErrorAnalytics(context,
                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                        "Unable to retrieve shared preferences for type",
                        errorData);
            }
        }

        return sharedPreferences;
    }

    /**
     * Decodes by the version stored in the file, not by the enum's version, so a file still in an
     * older layout is read by the matching case. The result is null if the file can't be opened,
     * if the stored version is unknown, if the layout-1 text doesn't parse to a JSONObject or if
     * converting that object fails. A layout-0 file always yields a Bundle, which is empty when
     * the file has no entries.
     */
    @SuppressWarnings("deprecation")
    private static Bundle loadBundle(Context context,
                                     PropellerSDKStorage.SharedPreferenceType sharedPreferenceType,
                                     boolean reportErrors) {
        Bundle result = null;

        SharedPreferences sharedPreferences =
                getSharedPreferences(context, sharedPreferenceType, reportErrors);

        if (sharedPreferences != null) {
            // A missing version entry counts as 0. This is how files that were cleared or never
            // written are treated as layout 0.
            int version = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_VERSION, 0);

            switch (version) {
                case 0:
                    result = new Bundle();

                    // Copies each stored entry into the Bundle under its own key, keeping its Java
                    // type so callers can use the matching typed getter.
                    Map<String, ?> keys = sharedPreferences.getAll();
                    for (String key : keys.keySet()) {
                        if (key != null && key != SHARED_PREFERENCES_KEY_VERSION) {
                            Object value = keys.get(key);

                            if (value != null) {
                                if (value instanceof String) {
                                    result.putString(key, (String) value);
                                }
                                else if (value instanceof Long) {
                                    result.putLong(key, (Long) value);
                                }
                                else if (value instanceof Integer) {
                                    result.putInt(key, (Integer) value);
                                }
                                else if (value instanceof Double) {
                                    result.putDouble(key, (Double) value);
                                }
                                else if (value instanceof Float) {
                                    result.putFloat(key, (Float) value);
                                }
                                else if (value instanceof Boolean) {
                                    result.putBoolean(key, (Boolean) value);
                                }
                                else {
                                    // Entries of any other type, such as a string set, are left
                                    // out of the result instead of failing the whole load.
                                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                            "Unable to load unhandled type for " + key);

                                    PropellerSDKAnalytics propellerSDKAnalytics =
                                            PropellerSDKAnalytics.instance();

                                    if (reportErrors && propellerSDKAnalytics != null) {
                                        Map<String, Object> errorData = new HashMap<String, Object>();
                                        errorData.put(ErrorDataField.KEY.value(), key);
                                        errorData.put(ErrorDataField.DATA.value(),
                                                value.getClass().getSimpleName());
                                        errorData.put(ErrorDataField.TYPE.value(),
                                                sharedPreferenceType.name());
                                        errorData.put(ErrorDataField.VERSION.value(), version);

                                        propellerSDKAnalytics.sendErrorAnalytics(context,
                                                PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                                "Encountered unhandled type while loading Bundle",
                                                errorData);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 1:
                    // If the data string is missing or parseJSONObject gives null, result stays
                    // null and nothing is reported. A conversion failure, however, is logged and
                    // reported with the raw JSON text.
                    String jsonDataString =
                            sharedPreferences.getString(SHARED_PREFERENCES_KEY_DATA, null);
                    JSONObject jsonData = JSONHelper.parseJSONObject(jsonDataString);

                    if (jsonData != null) {
                        try {
                            result = JSONHelper.toBundle(jsonData);
                        } catch (JSONException jsonException) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                    jsonException,
                                    "Unable to coerce JSONObject to Bundle");

                            if (reportErrors && PropellerSDKAnalytics.instance() != null) {
                                Map<String, Object> errorData = new HashMap<String, Object>();
                                errorData.put(ErrorDataField.DATA.value(), jsonDataString);
                                errorData.put(ErrorDataField.TYPE.value(),
                                        sharedPreferenceType.name());
                                errorData.put(ErrorDataField.VERSION.value(), version);

                                PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                        "Unable to coerce JSONObject while loading Bundle",
                                        errorData);
                            }
                        }
                    }

                    break;
                // An unknown stored version yields null. Read-modify-write callers then skip their
                // store, leaving the file as it is.
                default:
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                            "Unable to load unhandled version " + version);

                    if (reportErrors && PropellerSDKAnalytics.instance() != null) {
                        Map<String, Object> errorData = new HashMap<String, Object>();
                        errorData.put(ErrorDataField.TYPE.value(), sharedPreferenceType.name());
                        errorData.put(ErrorDataField.VERSION.value(), version);

                        PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                                PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                "Encountered unsupported version while loading Bundle",
                                errorData);
                    }

                    break;
            }
        }

        return result;
    }

    /**
     * Lists have only layout 0: a JSON array string under the data key, turned into a List by
     * JSONHelper.toList with false as its second argument. The result is null when the file can't
     * be opened, parseJSONArray gives null, conversion fails or the stored version isn't 0.
     */
    private static List<Object> loadList(Context context,
                                         PropellerSDKStorage.SharedPreferenceType sharedPreferenceType,
                                         boolean reportErrors) {
        List<Object> result = null;

        SharedPreferences sharedPreferences =
                getSharedPreferences(context, sharedPreferenceType, reportErrors);

        if (sharedPreferences != null) {
            int version = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_VERSION, 0);

            switch (version) {
                // A missing data string or one that doesn't parse leaves result null without any
                // report. Only a failed conversion is logged and reported.
                case 0:
                    String jsonDataString =
                            sharedPreferences.getString(SHARED_PREFERENCES_KEY_DATA, null);
                    JSONArray jsonData = JSONHelper.parseJSONArray(jsonDataString);

                    if (jsonData != null) {
                        try {
                            result = JSONHelper.toList(jsonData, false);
                        } catch (JSONException jsonException) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                    jsonException,
                                    "Unable to coerce JSONArray to List");

                            PropellerSDKAnalytics propellerSDKAnalytics =
                                    PropellerSDKAnalytics.instance();

                            if (reportErrors && propellerSDKAnalytics != null) {
                                Map<String, Object> errorData = new HashMap<String, Object>();
                                errorData.put(ErrorDataField.DATA.value(), jsonDataString);
                                errorData.put(ErrorDataField.TYPE.value(),
                                        sharedPreferenceType.name());
                                errorData.put(ErrorDataField.VERSION.value(), version);

                                propellerSDKAnalytics.sendErrorAnalytics(context,
                                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                        "Unable to coerce JSONArray while loading List",
                                        errorData);
                            }
                        }
                    }

                    break;
                default:
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                            "Unable to load unhandled version " + version);

                    if (reportErrors && PropellerSDKAnalytics.instance() != null) {
                        Map<String, Object> errorData = new HashMap<String, Object>();
                        errorData.put(ErrorDataField.TYPE.value(), sharedPreferenceType.name());
                        errorData.put(ErrorDataField.VERSION.value(), version);

                        PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                                PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                "Encountered unsupported version while loading List",
                                errorData);
                    }

                    break;
            }
        }

        return result;
    }

    /**
     * Writes data into the category's file and returns the outcome of a synchronous commit. In
     * layout 0 only the keys present in data are changed and other stored keys keep their values,
     * unless a layout change triggers a clear. In layout 1 the single JSON string is replaced, so
     * the stored Bundle is replaced as a whole. The method returns false without committing when
     * the file can't be opened or the JSON conversion fails.
     */
    @SuppressWarnings("deprecation")
    private static boolean storeBundle(Context context,
                                       PropellerSDKStorage.SharedPreferenceType sharedPreferenceType,
                                       Bundle data,
                                       boolean reportErrors) {
        boolean result = false;

        SharedPreferences sharedPreferences =
                getSharedPreferences(context, sharedPreferenceType, reportErrors);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Null or empty data erases the category. With no version entry left, a later
            // loadBundle reads the file as layout 0 and returns an empty Bundle, even for a
            // layout-1 type.
            if (data == null || data.isEmpty()) {
                editor.clear();
            } else {
                int currentVersion = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_VERSION, 0);
                int version = sharedPreferenceType.version();

                // A layout change clears the file first so entries from the old layout can't
                // survive next to the new ones. For example, a file written as layout 0 and now
                // stored as layout 1 loses its per-key entries and ends up with only version and
                // data. SharedPreferences applies a clear before the puts of the same editor.
                if (currentVersion != version) {
                    editor.clear();
                }

                switch (version) {
                    case 0:
                        for (String key : data.keySet()) {
                            if (key != null) {
                                Object value = data.get(key);

                                // A null value removes the key, so a caller can delete one entry
                                // by putting null into the Bundle it stores.
                                if (value == null) {
                                    editor.remove(key);
                                } else if (value instanceof String) {
                                    editor.putString(key, (String) value);
                                } else if (value instanceof Long) {
                                    editor.putLong(key, (Long) value);
                                } else if (value instanceof Integer) {
                                    editor.putInt(key, (Integer) value);
                                } else if (value instanceof Float) {
                                    editor.putFloat(key, (Float) value);
                                } else if (value instanceof Boolean) {
                                    editor.putBoolean(key, (Boolean) value);
                                } else {
                                    // The unhandled entry is skipped and the rest of the Bundle is
                                    // still written, so the commit can still succeed.
                                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                            "Unable to store unhandled type for " + key);

                                    PropellerSDKAnalytics propellerSDKAnalytics =
                                            PropellerSDKAnalytics.instance();

                                    if (reportErrors && propellerSDKAnalytics != null) {
                                        Map<String, Object> errorData = new HashMap<String, Object>();
                                        errorData.put(ErrorDataField.KEY.value(), key);
                                        errorData.put(ErrorDataField.DATA.value(),
                                                value.getClass().getSimpleName());
                                        errorData.put(ErrorDataField.TYPE.value(),
                                                sharedPreferenceType.name());
                                        errorData.put(ErrorDataField.VERSION.value(), version);

                                        propellerSDKAnalytics.sendErrorAnalytics(context,
                                                PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                                "Encountered unhandled type while storing Bundle",
                                                errorData);
                                    }
                                }
                            }
                        }

                        break;
                    case 1:
                        // The whole Bundle is serialized through JSONHelper and written together
                        // with its version number, so that loadBundle takes its JSON branch when
                        // reading.
                        JSONObject jsonData = null;

                        try {
                            jsonData = JSONHelper.toJSONObject(data);
                        } catch (JSONException jsonException) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                    jsonException,
                                    "Unable to coerce Bundle into JSONObject");

                            if (reportErrors && PropellerSDKAnalytics.instance() != null) {
                                Map<String, Object> errorData = new HashMap<String, Object>();
                                errorData.put(ErrorDataField.TYPE.value(),
                                        sharedPreferenceType.name());
                                errorData.put(ErrorDataField.VERSION.value(), version);

                                PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                        "Unable to coerce to JSONObject while storing Bundle",
                                        errorData);
                            }
                        }

                        // Returning here skips the commit, so any pending clear is dropped and the
                        // file keeps its previous contents.
                        if (jsonData == null) {
                            return false;
                        }

                        // Writing the version is what marks the file as layout 1 for later loads;
                        // without it the stored version would read as 0.
                        editor.putInt(SHARED_PREFERENCES_KEY_VERSION, version);
                        editor.putString(SHARED_PREFERENCES_KEY_DATA,
                                jsonData.toString());

                        break;
                    default:
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                "Unable to store unhandled version " + version);

                        if (reportErrors && PropellerSDKAnalytics.instance() != null) {
                            Map<String, Object> errorData = new HashMap<String, Object>();
                            errorData.put(ErrorDataField.TYPE.value(),
                                    sharedPreferenceType.name());
                            errorData.put(ErrorDataField.VERSION.value(), version);

                            PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                                    PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                    "Encountered unsupported version while storing Bundle",
                                    errorData);
                        }

                        break;
                }
            }

            // Every branch except a failed JSON coercion reaches this commit, including the
            // empty-input clear and the unsupported-version path. In the latter case only a
            // pending clear, if any, is
            // applied.
            result = editor.commit();

            // commit reports failure by returning false. Only that case is reported here, with the
            // type name alone.
            if (!result && reportErrors && PropellerSDKAnalytics.instance() != null) {
                Map<String, Object> errorData = new HashMap<String, Object>();
                errorData.put(ErrorDataField.TYPE.value(), sharedPreferenceType.name());

                PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                        "Unable to commit changes while storing Bundle",
                        errorData);
            }
        }

        return result;
    }

    /**
     * Follows the same flow as storeBundle, but for lists. Null or empty data clears the file. A
     * layout mismatch clears it first. Layout 0 writes the version and the list as a JSON array
     * string under the data key. A failed JSONArray conversion returns false before the commit,
     * leaving the file unchanged.
     */
    private static boolean storeList(Context context,
                                     PropellerSDKStorage.SharedPreferenceType sharedPreferenceType,
                                     List<Object> data,
                                     boolean reportErrors) {
        boolean result = false;

        SharedPreferences sharedPreferences =
                getSharedPreferences(context, sharedPreferenceType, reportErrors);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (data == null || data.isEmpty()) {
                editor.clear();
            } else {
                int currentVersion = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_VERSION, 0);
                int version = sharedPreferenceType.version();

                if (currentVersion != version) {
                    editor.clear();
                }

                switch (version) {
                    case 0:
                        JSONArray jsonData = null;

                        try {
                            jsonData = JSONHelper.toJSONArray(data);
                        } catch (JSONException jsonException) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                    jsonException,
                                    "Unable to coerce List into JSONArray");

                            PropellerSDKAnalytics propellerSDKAnalytics =
                                    PropellerSDKAnalytics.instance();

                            if (reportErrors && propellerSDKAnalytics != null) {
                                Map<String, Object> errorData = new HashMap<String, Object>();
                                errorData.put(ErrorDataField.TYPE.value(),
                                        sharedPreferenceType.name());
                                errorData.put(ErrorDataField.VERSION.value(), version);

                                propellerSDKAnalytics.sendErrorAnalytics(context,
                                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                        "Unable to coerce to JSONArray while storing List",
                                        errorData);
                            }
                        }

                        if (jsonData == null) {
                            return false;
                        }

                        // Unlike layout-0 Bundles, list files get their version written
                        // explicitly, even though an absent entry would also read as 0.
                        editor.putInt(SHARED_PREFERENCES_KEY_VERSION, version);
                        editor.putString(SHARED_PREFERENCES_KEY_DATA,
                                jsonData.toString());

                        break;
                    default:
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN,
                                "Unable to store unhandled version " + version);

                        if (reportErrors && PropellerSDKAnalytics.instance() != null) {
                            Map<String, Object> errorData = new HashMap<String, Object>();
                            errorData.put(ErrorDataField.TYPE.value(),
                                    sharedPreferenceType.name());
                            errorData.put(ErrorDataField.VERSION.value(), version);

                            PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                                    PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                                    "Encountered unsupported version while storing List",
                                    errorData);
                        }

                        break;
                }
            }

            // This commit is reached on every path except a failed conversion, including the clear
            // for empty input and the unsupported-version path.
            result = editor.commit();

            if (!result && reportErrors && PropellerSDKAnalytics.instance() != null) {
                Map<String, Object> errorData = new HashMap<String, Object>();
                errorData.put(ErrorDataField.TYPE.value(), sharedPreferenceType.name());

                PropellerSDKAnalytics.instance().sendErrorAnalytics(context,
                        PropellerSDKAnalytics.Event.PERSISTENT_STORAGE,
                        "Unable to commit changes while storing List",
                        errorData);
            }
        }

        return result;
    }

    /**
     * Reports errors by default; the two-argument form lets a caller keep this read out of
     * analytics.
     */
    public static Bundle loadUserDetails(Context context) {
        return loadUserDetails(context, true);
    }

    public static Bundle loadUserDetails(Context context,
                                         boolean reportErrors) {
        return loadBundle(context, SharedPreferenceType.USER_DETAILS, reportErrors);
    }

    /**
     * The string sits in a layout-0 file under a key equal to the qualifier itself, which is where
     * storeSocialLoginData puts it. Returns null when the file can't be read, is empty or lacks
     * that key.
     */
    public static String loadSocialLoginData(Context context) {
        String result = null;

        Bundle bundle = loadBundle(context,
                SharedPreferenceType.SOCIAL_LOGIN,
                true);
        if (bundle != null && !bundle.isEmpty()) {
            result = bundle.getString(SharedPreferenceType.SOCIAL_LOGIN.qualifier());
        }

        return result;
    }

    /**
     * DYNAMIC_DATA is layout 0, so the Bundle holds every stored entry with its stored type.
     */
    public static Bundle loadDynamicData(Context context) {
        return loadBundle(context, SharedPreferenceType.DYNAMIC_DATA, true);
    }

    /**
     * Reads the string storeTournamentInfoData wrote under the qualifier key; returns null when
     * none is stored.
     */
    public static String loadTournamentInfoData(Context context) {
        String result = null;

        Bundle bundle = loadBundle(context,
                SharedPreferenceType.TOURNAMENT_INFO,
                true);
        if (bundle != null && !bundle.isEmpty()) {
            result = bundle.getString(SharedPreferenceType.TOURNAMENT_INFO.qualifier());
        }

        return result;
    }

    /**
     * All cooldowns share one file with one long per key. getLong gives 0 when the key is absent
     * or holds another type, so 0 also means no cooldown is stored for key.
     */
    public static long loadCooldownData(Context context, String key) {
        long result = 0;

        Bundle bundle = loadBundle(context, SharedPreferenceType.COOLDOWN, true);
        if (bundle != null && !bundle.isEmpty()) {
            result = bundle.getLong(key);
        }

        return result;
    }

    /**
     * Returns the class name storeApplicationData recorded, or null when none was stored or the
     * file couldn't be read.
     */
    public static String loadApplicationLaunchActivityData(Context context) {
        String result = null;

        Bundle bundle = loadBundle(context, SharedPreferenceType.APPLICATION, true);
        if (bundle != null && !bundle.isEmpty()) {
            result = bundle.getString(SHARED_PREFERENCES_KEY_APPLICATION_LAUNCH_ACTIVITY);
        }

        return result;
    }

    /**
     * Returns 0 when no icon id has been stored or the file couldn't be read.
     */
    public static int loadApplicationIconData(Context context) {
        int result = 0;

        Bundle bundle = loadBundle(context, SharedPreferenceType.APPLICATION, true);
        if (bundle != null && !bundle.isEmpty()) {
            result = bundle.getInt(SHARED_PREFERENCES_KEY_APPLICATION_ICON);
        }

        return result;
    }

    /**
     * An absent flag reads as true, so an empty APPLICATION file reports a first run. The result
     * is false only when the file can't be opened or the stored flag is false. For example, the
     * first storeApplicationData call writes true, and every later call finds the key and writes
     * false.
     */
    public static boolean loadApplicationFirstRun(Context context) {
        boolean result = false;

        Bundle bundle =
                loadBundle(context, SharedPreferenceType.APPLICATION, true);
        if (bundle != null) {
            result = bundle.getBoolean(SHARED_PREFERENCES_KEY_APPLICATION_FIRST_RUN, true);
        }

        return result;
    }

    /**
     * LAST_MATCH_RESULT uses layout 1, so the score is normalised after the JSON round trip. An
     * Integer score is replaced by a Long of the same value, e.g. Integer 42 becomes 42L, so
     * callers can read it with getLong. The switch tests the enum's version, not the version
     * stored in the file.
     */
    public static Bundle loadLastMatchResultData(Context context) {
        Bundle result = loadBundle(context, SharedPreferenceType.LAST_MATCH_RESULT, true);

        if (result != null) {
            switch (SharedPreferenceType.LAST_MATCH_RESULT.version()) {
                case 1:
                    String key = PropellerSDKParam.SCORE.value();
                    Object score = result.get(key);

                    if (score instanceof Integer) {
                        Long convertedScore = new Long((Integer) score);

                        result.remove(key);
                        result.putLong(key, convertedScore);
                    }

                    break;
                default:
            }
        }

        return result;
    }

    /**
     * Applies the same score normalisation as loadLastMatchResultData, this time to the online
     * match file.
     */
    public static Bundle loadLastOnlineMatchResultData(Context context) {
        Bundle result = loadBundle(context,
                SharedPreferenceType.LAST_ONLINE_MATCH_RESULT,
                true);

        if (result != null) {
            switch (SharedPreferenceType.LAST_ONLINE_MATCH_RESULT.version()) {
                case 1:
                    String key = PropellerSDKParam.SCORE.value();
                    Object score = result.get(key);

                    if (score instanceof Integer) {
                        Long convertedScore = new Long((Integer) score);

                        result.remove(key);
                        result.putLong(key, convertedScore);
                    }

                    break;
                default:
            }
        }

        return result;
    }

    /**
     * CACHED_IMAGE is layout 0, so each cached entry comes back under its own key.
     */
    public static Bundle loadCachedImageData(Context context) {
        return loadBundle(context, SharedPreferenceType.CACHED_IMAGE, true);
    }

    /**
     * Errors while reading the cached analytics events are only logged, never sent as analytics
     * reports.
     */
    public static List<Object> loadCachedAnalyticsEvents(Context context) {
        return loadList(context, SharedPreferenceType.ANALYTICS_EVENTS, false);
    }

    /**
     * Returns 0 both for a stored mask of 0 and for no stored mask; hasEnabledNotificationsMask
     * tells the two apart.
     */
    public static int loadEnabledNotificationsMask(Context context) {
        int result = 0;

        Bundle bundle =
                loadBundle(context, SharedPreferenceType.ENABLED_NOTIFICATIONS_MASK, true);

        if (bundle != null) {
            result = bundle.getInt(SHARED_PREFERENCES_KEY_DATA);
        }

        return result;
    }

    public static Bundle loadUserConditions(Context context) {
        return null;
    }

    public static Bundle loadUserValues(Context context) {
        return null;
    }

    public static Bundle loadFuelData(Context context) {
        return null;
    }

    /**
     * This is a layout-1 file, so values come back in whatever types JSONHelper.toBundle produces,
     * with no score-style conversion.
     */
    public static Bundle loadLocalNotificationMessages(Context context) {
        return loadBundle(context, SharedPreferenceType.LOCAL_NOTIFICATION_MESSAGES, true);
    }

    public static Bundle loadLocalNotificationActiveStates(Context context) {
        return loadBundle(context, SharedPreferenceType.LOCAL_NOTIFICATION_ACTIVE_STATES, true);
    }

    /**
     * Reads the id storeNotificationIcon wrote under the data key; getInt gives 0 when the key is
     * absent.
     */
    public static int loadNotificationIcon(Context context) {
        Bundle result =
                loadBundle(context, SharedPreferenceType.NOTIFICATION_ICON, true);

        return result.getInt(SHARED_PREFERENCES_KEY_DATA);
    }

    /**
     * DYNAMICS_USER_VALUES is layout 1, so the Bundle comes from the stored JSON string.
     */
    public static Bundle loadDynamicsUserValues(Context context) {
        return loadBundle(context, SharedPreferenceType.DYNAMICS_USER_VALUES, true);
    }

    public static Bundle loadDynamicsFuelData(Context context) {
        return loadBundle(context, SharedPreferenceType.DYNAMICS_FUEL_DATA, true);
    }

    /**
     * USER_DETAILS is layout 0, so keys missing from data keep their stored values, while a null
     * or empty Bundle clears every user detail.
     */
    public static boolean storeUserDetails(Context context, Bundle data) {
        return storeBundle(context, SharedPreferenceType.USER_DETAILS, data, true);
    }

    /**
     * Works as read-modify-write: it loads the current Bundle, replaces the entry keyed by the
     * qualifier and stores the Bundle back. If the load returns null, nothing is written and the
     * result is false. A null data string removes the key, because storeBundle removes entries
     * whose value is null.
     */
    public static boolean storeSocialLoginData(Context context, String data) {
        boolean result = false;

        Bundle bundle = loadBundle(context,
                SharedPreferenceType.SOCIAL_LOGIN,
                true);

        if (bundle != null) {
            bundle.putString(SharedPreferenceType.SOCIAL_LOGIN.qualifier(), data);

            result = storeBundle(context, SharedPreferenceType.SOCIAL_LOGIN, bundle, true);
        }

        return result;
    }

    public static boolean storeDynamicData(Context context, Bundle data) {
        return storeBundle(context, SharedPreferenceType.DYNAMIC_DATA, data, true);
    }

    /**
     * Uses the same load, put and store pattern as storeSocialLoginData, here for the tournament
     * info string under its qualifier key.
     */
    public static boolean storeTournamentInfoData(Context context, String data) {
        boolean result = false;

        Bundle bundle = loadBundle(context,
                SharedPreferenceType.TOURNAMENT_INFO,
                true);

        if (bundle != null) {
            bundle.putString(SharedPreferenceType.TOURNAMENT_INFO.qualifier(), data);

            result = storeBundle(context, SharedPreferenceType.TOURNAMENT_INFO, bundle, true);
        }

        return result;
    }

    /**
     * Changes one cooldown entry and keeps the others, since the whole COOLDOWN Bundle is loaded
     * and written back.
     */
    public static boolean storeCooldownData(Context context, String key, Long data) {
        boolean result = false;

        Bundle bundle = loadBundle(context, SharedPreferenceType.COOLDOWN, true);

        if (bundle != null) {
            bundle.putLong(key, data);

            result = storeBundle(context, SharedPreferenceType.COOLDOWN, bundle, true);
        }

        return result;
    }

    /**
     * Records the Activity's class name and the application icon resource id. It sets the
     * first-run flag to true only when no flag was stored before, so the first call writes true
     * and every later call writes false. The Activity serves as the Context for both the load and
     * the store.
     */
    public static boolean storeApplicationData(Activity activity) {
        boolean result = false;

        Bundle bundle = loadBundle(activity, SharedPreferenceType.APPLICATION, true);

        if (bundle != null) {
            bundle.putString(SHARED_PREFERENCES_KEY_APPLICATION_LAUNCH_ACTIVITY,
                    activity.getClass().getName());
            bundle.putInt(SHARED_PREFERENCES_KEY_APPLICATION_ICON,
                    PropellerSDKUtil.getApplicationIconResId(activity));
            bundle.putBoolean(SHARED_PREFERENCES_KEY_APPLICATION_FIRST_RUN,
                    !bundle.containsKey(SHARED_PREFERENCES_KEY_APPLICATION_FIRST_RUN));

            result = storeBundle(activity, SharedPreferenceType.APPLICATION, bundle, true);
        }

        return result;
    }

    /**
     * LAST_MATCH_RESULT is layout 1, so the Bundle is stored as one JSON string and fully replaces
     * the previous result; a null or empty Bundle clears it.
     */
    public static boolean storeLastMatchResultData(Context context, Bundle data) {
        return storeBundle(context, SharedPreferenceType.LAST_MATCH_RESULT, data, true);
    }

    public static boolean storeLastOnlineMatchResultData(Context context, Bundle data) {
        return storeBundle(context, SharedPreferenceType.LAST_ONLINE_MATCH_RESULT, data, true);
    }

    public static boolean storeCachedImageData(Context context, Bundle data) {
        return storeBundle(context, SharedPreferenceType.CACHED_IMAGE, data, true);
    }

    /**
     * A null or empty list clears the cached events; errors are only logged, not reported.
     */
    public static boolean storeCachedAnalyticsEvents(Context context, List<Object> data) {
        return storeList(context, SharedPreferenceType.ANALYTICS_EVENTS, data, false);
    }

    /**
     * Loads the file first so that a failed or unknown-version load writes nothing and returns
     * false. Otherwise the mask is written under the data key.
     */
    public static boolean storeEnabledNotificationsMask(Context context, int mask) {
        boolean result = false;

        Bundle bundle =
                loadBundle(context, SharedPreferenceType.ENABLED_NOTIFICATIONS_MASK, true);

        if (bundle != null) {
            bundle.putInt(SHARED_PREFERENCES_KEY_DATA, mask);

            result =
                    storeBundle(context, SharedPreferenceType.ENABLED_NOTIFICATIONS_MASK, bundle, true);
        }

        return result;
    }

    public static boolean storeUserConditions(Context context, Bundle data) {
        return false;
    }

    public static boolean storeUserValues(Context context, Bundle data) {
        return false;
    }

    public static boolean storeFuelData(Context context, Bundle data) {
        return false;
    }

    /**
     * Only positive resource ids are stored; 0 or a negative id returns false and leaves any
     * stored icon in place. A fresh one-entry Bundle is enough here because this layout-0 file
     * holds just the data key.
     */
    public static boolean storeNotificationIcon(Context context, int notificationIconResId) {
        boolean result = false;

        if (notificationIconResId > 0) {
            Bundle data = new Bundle();
            data.putInt(SHARED_PREFERENCES_KEY_DATA, notificationIconResId);

            result = storeBundle(context, SharedPreferenceType.NOTIFICATION_ICON, data, true);
        }

        return result;
    }

    /**
     * True whenever a mask entry exists, even one equal to 0, so callers can tell a stored 0 from
     * no stored mask.
     */
    public static boolean hasEnabledNotificationsMask(Context context) {
        boolean result = false;

        Bundle data =
                loadBundle(context, SharedPreferenceType.ENABLED_NOTIFICATIONS_MASK, true);

        if (data != null) {
            result = data.containsKey(SHARED_PREFERENCES_KEY_DATA);
        }

        return result;
    }
}
