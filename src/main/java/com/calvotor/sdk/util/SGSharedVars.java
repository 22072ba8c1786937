/*
 * Holds per-game SDK state: the game id, a prefixed API key, the app's label and manifest
 * meta-data, and a Handler created on the UI thread. Persistent values live in one private
 * SharedPreferences file shared by every instance that opens it. All writes go through a single
 * Editor, and every store method commits synchronously before returning. The three checkAndStore
 * methods parse a server JSON reply, save the returned metrics id (plus a token and avatar name
 * for the Sega ID flows), re-register push through updateMetricsId, and then notify the listener.
 * SGSharedUtil.validateScore uses this class to keep per-event best scores.
 */
package com.calvotor.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.calvotor.sdk.agent.handler.helper.SGPushHelper;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the "com.calvotor.anlytics" private preferences file and holds the game key, game id, manifest
 * meta-data and a UI-thread Handler for the SDK.
 */
public class SGSharedVars {

    private static final String TAG = "SG_AGENT : ";

    private SharedPreferences pref = null;

    /**
     * A single editor is created in the constructor and reused by every store and remove method,
     * so a put made by one method is committed by whichever commit runs next.
     */
    private SharedPreferences.Editor editor = null;

    private Context mContext;

    /**
     * Stays null until the UI thread runs the Runnable posted in the constructor, so getHandler
     * can return null if called earlier from another thread.
     */
    private Handler handler = null;

    /**
     * Manifest meta-data read in the constructor. It is null if the package lookup failed or the
     * manifest declares no meta-data, and getBundle allows for both.
     */
    private Bundle bundle = null;

    private String segaAPIKey = null;

    private String segaGameId = null;

    private String appName = null;
    
    private static final String KEY_MID = "mid";
    
    private static final String KEY_TOKEN = "token";
    
    private static final String KEY_AVATAR_NAME = "avatar_name";
    
    public static final String KEY_STATUS = "status";
    
    public static final String KEY_ERROR = "error";
    
    public static final String KEY_DATE = "date";
    

    @SuppressLint("CommitPrefEdits")
    public SGSharedVars(Context ctx, String gameKey, String gameId) {
        segaAPIKey = "YOUR_API_KEY_PREFIX" + gameKey;
        segaGameId = gameId;
        pref = ctx.getSharedPreferences("com.calvotor.anlytics",
                Context.MODE_PRIVATE);
        editor = pref.edit();
        storeKeyValue("sg_gameid", segaGameId);
        storeKeyValue("sg_gamekey", segaAPIKey);
        Activity act = (Activity) ctx;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs this at once when already on the UI thread; otherwise it is
                // queued, so the Handler always binds to the main looper.
                handler = new Handler();
            }
        });
        mContext = ctx.getApplicationContext();
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            appName = (ai != null ? pm.getApplicationLabel(ai)
                    : "(unknown)").toString();
            // Also sets the app version in SGSharedUtil. A NameNotFoundException is only logged,
            // which leaves appName, bundle and the version at their earlier values.
            bundle = ai.metaData;
            
            PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            SGSharedUtil.setAppVersion(pInfo.versionName);
            
        } catch (PackageManager.NameNotFoundException e) {
            SGLog.logDebug(TAG, "Application package not found");
        }
    }

    public String getAppName() {
        return appName;
    }

    public boolean isKeyPresent(String key) {
        // Uses a null default, so a key stored with an empty string still counts as present, which
        // getKey alone cannot tell apart from a missing key.
        return pref.getString(key, null) != null;
    }

    public boolean getBooleanKeyPresent(String key) {
        return pref.getBoolean(key, false);
    }

    public void storeKeyValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void storeBooleanValue(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void storeIntValue(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void storeLongValue(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * All pairs go into one commit, unlike the single-value store methods, which each commit
     * separately.
     */
    public void storeKeyValues(HashMap<String, String> keyValues) {
        Set<String> keys = keyValues.keySet();
        for (String key : keys) {
            editor.putString(key, keyValues.get(key));
        }
        editor.commit();
    }

    public Object getBundle(String key) {
        return bundle != null ? bundle.get(key) : null;
    }

    public String getKey(String key) {
        // Missing keys read as "", 0, 0L or false in these getters, so a stored zero or empty
        // value looks the same as an absent one.
        return pref.getString(key, "");
    }

    public int getIntKey(String key) {
        return pref.getInt(key, 0);
    }

    public long getLongKey(String key) {
        return pref.getLong(key, 0l);
    }

    public void clearKeys(List<String> keys) {
        for (String key : keys) {
            // On SharedPreferences, putString with null acts the same as remove, so this matches
            // removeKeys.
            editor.putString(key, null);
        }
        editor.commit();
    }

    public void removeKeys(List<String> keys) {
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public void removeKey(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns true on the first call and then on every frequency-th call, cycling ssCount from 1
     * to frequency. For example, with frequency 3, ssCount goes 0 to 1 (true), 1 to 2 (false), 2
     * to 3 (false), then 3 back to 1 (true). A frequency of 0 always returns true and writes
     * nothing.
     */
    public boolean isFrequencyMatched() {
        int frequency = pref.getInt("frequency", 0);
        int ssCount = pref.getInt("ssCount", 0);
        boolean isMatched = true;
        if (pref.getInt("frequency", 0) != 0) {
            if (frequency > 0 && ssCount == 0) {
                storeIntValue("ssCount", 1);
            } else if (frequency == ssCount) {
                storeIntValue("ssCount", 1);
            } else {
                storeIntValue("ssCount", ssCount + 1);
                isMatched = false;
            }
        }
        return isMatched;
    }

    public void checkAndStoreMetricsId(Bundle loginBundle, String metricsJSON, SGWebLoginListener listener) {
        
        try {
            JSONObject metricsObj = new JSONObject(metricsJSON);
            // optInt returns 0 when "status" is missing or not a number, so such a reply takes the
            // error branch.
            int status = metricsObj.optInt(KEY_STATUS);
            // Any status other than 1 does not store the id and reports a login error to the
            // listener.
            if (status == 1) {
                editor.putString("mat_id", metricsObj.optString(KEY_MID));
                SGLog.logDebug(TAG, "Obtained metrics ID " + metricsObj.optString(KEY_MID));
                editor.commit();
                // Push registration runs after the commit, because updateMetricsId reads "mat_id"
                // back from preferences.
                updateMetricsId();
                if(listener != null) {
                    listener.onLoginComplete(loginBundle);
                } 
            } else if(listener != null) {
                listener.onLoginError("Failed to fetch player ID");
            }
        } catch (JSONException e) {
            SGLog.logDebug(TAG, "Failed to fetch player ID");
            e.printStackTrace();
            if(listener != null) {
                listener.onLoginError("Failed to fetch player ID");
            } 
        }
    }
    
    public void checkAndStoreFBMetricsId(Bundle bundle, String metricsJSON, SGAuthenticationListener listener) {
    
        try {
            JSONObject metricsObj = new JSONObject(metricsJSON);
            String error = metricsObj.optString(KEY_ERROR);
            int status = metricsObj.optInt(KEY_STATUS);
            // Success needs status 1 and an empty error. Status 0 reports the server's error text,
            // or a default message if it is empty. Any other combination, such as status 1 with a
            // non-empty error, calls no listener method.
            if (status == 1 && error.length() == 0) {
                editor.putString("mat_id", metricsObj.optString(KEY_MID));
                String token = metricsObj.optString(KEY_TOKEN);
                String avatar_name = metricsObj.optString(KEY_AVATAR_NAME);
                editor.putString(KEY_TOKEN, token);
                editor.putString(KEY_AVATAR_NAME, avatar_name);
                editor.commit();
                
                SGLog.logDebug(TAG, "Obtained FB metrics ID " + metricsObj.optString(KEY_MID));
                updateMetricsId();
                if(listener != null) {
                    listener.onloginSegaIdWithFB(bundle, token, avatar_name);
                } 
                
            } else if(status == 0 && listener != null) {
                if(error.length() == 0) {
                    error = "Sega ID login with FB incomplete. Failed to fetch player ID ";
                }
                listener.onError(error);
            }
        } catch (JSONException e) {
            SGLog.logDebug(TAG, "Sega ID login with email incomplete. Failed to fetch player ID");
            e.printStackTrace();
            if(listener != null) {
                listener.onError("Sega ID login with FB incomplete. Failed to fetch player ID");
            } 
        }
    }

    /**
     * Same flow as checkAndStoreFBMetricsId, but the success callback is onloginSegaIdWithEmail,
     * with no login bundle.
     */
    public void checkAndStoreSegaMetricsId(String metricsJSON,
            SGAuthenticationListener listener) {
        try {
            JSONObject metricsObj = new JSONObject(metricsJSON);
            String error = metricsObj.optString(KEY_ERROR);
            int status = metricsObj.optInt(KEY_STATUS);
            if (status == 1 && error.length() == 0) {
                editor.putString("mat_id", metricsObj.optString(KEY_MID));
                String token = metricsObj.optString(KEY_TOKEN);
                String avatar_name = metricsObj.optString(KEY_AVATAR_NAME);
                editor.putString(KEY_TOKEN, token);
                editor.putString(KEY_AVATAR_NAME, avatar_name);
                editor.commit();
                SGLog.logDebug(TAG, "Obtained Sega metrics ID " + metricsObj.optString(KEY_MID));
                updateMetricsId();
                if(listener != null) {
                    listener.onloginSegaIdWithEmail(token, avatar_name);
                } 
            } else if(status == 0 && listener != null) {
                if(error.length() == 0) {
                    error = "Sega ID login/register with email incomplete. Failed to fetch player ID ";
                }
                listener.onError(error);
            }
        } catch (JSONException e) {
            SGLog.logDebug(TAG, "Sega ID login/register with email incomplete. Failed to fetch player ID");
            e.printStackTrace();
            if(listener != null) {
                listener.onError("Sega ID login/register with email incomplete. Failed to fetch player ID");
            } 
        }
    }
    
    
    /**
     * Passes the stored push registration id, which is "" if none was saved, together with the
     * device Android ID, the current "mat_id", the game id and the prefixed API key.
     */
    private void updateMetricsId() {
        SGPushHelper.registerPush(
                this.getKey("sg_push_regId"),
                SGSharedUtil.getAndroidId(mContext),
                this.getKey("mat_id"), segaGameId, segaAPIKey);
    }

    public Handler getHandler() {
        return handler;
    }

    public String getSegaAPIKey() {
        // Returns the key with the constructor's prefix already added to the gameKey argument.
        return segaAPIKey;
    }

    public String getSegaGameId() {
        return segaGameId;
    }
    
    public Context getAppContext() {
        return mContext;
    }
}
