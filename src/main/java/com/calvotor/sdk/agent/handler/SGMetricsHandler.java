/*
 * Collects app analytics events into the shared SGMetricsData store and sends them to a server
 * once the app's sessions go quiet. startSession and endSession track open sessions per context in
 * a weak map. When the last context ends, the stop time is recorded and pendingrun is posted with
 * a delay on the handler from sharedVars. A new start inside mSessionContinueTime of that stop
 * cancels the pending flush and continues the session; a later start re-initialises session data.
 * The logEvent and logCaught overloads turn their inputs into small JSON objects that metricsData
 * collects, and postEventData sends them through an AsyncTask, putting them back if the post
 * fails.
 */
package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGMetricsHelper;
import com.calvotor.sdk.agent.listener.SGEventListener;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is responsible for actual handling of session and event data
 */

public class SGMetricsHandler implements SGEventListener {
    // Attributes


    private static final String TAG = "SG_METRICS_HANDLER : ";

    /**
     * In milliseconds, this value does two jobs: it is the window in which a restart continues the
     * previous session, and, less 500 ms, it is the delay before the flush (9500 ms by default).
     */
    private long mSessionContinueTime = 10000; // by default stop time interval
                                               // set to 10 sec

    private SGMetricsData metricsData = null;
    private SGSharedVars sharedVars = null;

    // Contexts with an open session
    private Map<Context, Context> ctxMap = new WeakHashMap<Context, Context>();

    /**
     * True from the first startSession until the endSession that empties ctxMap, so the session
     * set-up runs once however many contexts start.
     */
    private Boolean isSessionStarted = false;
    private long mSessionStartTime = 0;
    /**
     * Holds the elapsedRealtime of the last session end; 0 at construction, so a first start more
     * than mSessionContinueTime after boot counts as a new session.
     */
    private long mStopTime = 0;

    /**
     * Baseline for the "d" field of each event, the milliseconds elapsed since it.
     */
    private long logtime = 0;

    public SGMetricsHandler(Context context, SGMetricsData metricsData,
            SGSharedVars sharedVars) {

        this.metricsData = metricsData;
        this.sharedVars = sharedVars;

        mStopTime = 0;

        // The network type is read once here, not at each session start.
        this.metricsData.setNetwork(SGMetricsHelper
                .getUserNetworkType(context));

    }

    public void startSession(Context context) {

        SGSharedUtil.validateContext(context);

        if (metricsData == null) {
            throw new IllegalStateException("SDK not yet initialized");
        }

        // put returns the earlier value for this context, so non-null means it already has an open
        // session; an application context shared by several callers collapses to one entry, and
        // the first endSession for it empties the map.
        if (ctxMap.put(context, context) != null) {
            SGLog.logWarn(TAG,
                    "init session called with duplicate, use a activity or service context instead of using app context");

        }

        if (!isSessionStarted) {
            SGLog.logInfo(TAG, "initializing  session ");

            // Example with the 10000 ms default: stop at 50000, start at 55000 gives 5000, so the
            // session continues; a start at 70000 gives 20000, so a new session begins.
            if (setSessionTimeAndCheckIfSessionElapsed()) {
                SGLog.logDebug(TAG, "intializing new session ");
                initDataOnSession(context);
            } else {
                // Cancelling pendingrun stops the flush queued by the last endSession, so events
                // from both periods go out together in a later post.
                if (sharedVars.getHandler() != null) {
                    sharedVars.getHandler().removeCallbacks(pendingrun);
                    SGLog.logDebug(TAG, "continuing previous session");
                }

            }

            isSessionStarted = true;
        }

    }

    /**
     * 
     * Method is used to end your session and post captured metrics to server
     * (Mat)
     */
    public void endSession(Context context) {

        SGSharedUtil.validateContext(context);

        if (metricsData == null) {
            throw new IllegalStateException("SDK not yet initialized");
        }

        // remove returns null when this context was never started or has already ended.
        if (ctxMap.remove(context) == null) {
            SGLog.logWarn(TAG,
                    "onEndSession called without context from corresponding onStartSession");

        }

        // The flush is only queued when no started context is still open.
        if (isSessionStarted && ctxMap.isEmpty()) {
            SGLog.logInfo(TAG, "ending session");

            mStopTime = SystemClock.elapsedRealtime();
            // This only queues pendingrun on the shared handler; the post itself runs later,
            // on the handler's thread.
            runnableToSendDataInBackground.run();

            isSessionStarted = false;
        }

    }

    public void logEvent(String event, String msg) {

        // The string overload returns null for a blank event or value, and that null is handed to
        // metricsData as is.
        metricsData.addEventObjectToList(formatEventDataAsJsonObject(event, msg));

    }

    public void logEvent(String event) {

        // The cast picks the JSONObject overload, so the event is stored without a "p" field.
        metricsData
                .addEventObjectToList(formatEventDataAsJsonObject(event, (JSONObject) null));

    }

    public void logEvent(String event, String key, String[] value) {

        // The trim check also rejects keys made only of whitespace.
        if (key == null || key.length() == 0 || key.trim().length() == 0) {
            SGLog.logError(TAG, "Key is null OR empty");
        } else if (value == null || value.length == 0) {
            SGLog.logError(TAG, "Arrary is null OR empty");
        } else {
            // Example: key "tags" with {"a","b"} gives "p" as {"tags":["a","b"]}.
            JSONObject tempMap = new JSONObject();
            JSONArray tempArray = new JSONArray();
            try {
                for (String tempStr : value) {
                    tempArray.put(tempStr);
                }
                tempMap.put(key, tempArray);
            } catch (JSONException e) {
                SGLog.logError(TAG, e.getMessage());
            }
            metricsData.addEventObjectToList(formatEventDataAsJsonObject(event,
                    tempMap));
        }
    }

    @Override
    public void logEvent(String event, Map<String, String> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            SGLog.logError(TAG, "Param Map is null OR empty");

        } else {
            // Each map entry becomes a string field of the "p" object.
            metricsData.addEventObjectToList(formatEventDataAsJsonObject(event,
                    new JSONObject(paramMap)));
        }

    }

    public void logEvent(String eventName, String[] key, String[] value) {

        // Keys and values pair by index, so both arrays must be non-null, non-empty and of equal
        // length.
        if (key == null
                || value == null
                || key.length != value.length
                || (key.length == 0 || value.length == 0)) {
            SGLog.logError(TAG, "Invalid map of events keys and values");
        } else {
            JSONObject tempMap = new JSONObject();

            try {
                for (int i = 0; i < key.length; i++) {
                    // A repeated key keeps its last value; a null key makes put throw, and the
                    // catch then drops the whole event.
                    tempMap.put(key[i], value[i]);

                }
                metricsData.addEventObjectToList(formatEventDataAsJsonObject(
                        eventName, tempMap));
            } catch (JSONException e) {
                // do nothing

            }
        }

    }

    public void logCaught(String event, Throwable caughtException) {
        if (caughtException == null) {
            SGLog.logError(TAG, "Exception cannot be null");
            
        } else {
        String exception = "";
        // Only the top stack frame is used, e.g. "com.example.Foo at Line :  42"; an empty trace
        // leaves the location as "".
        StackTraceElement[] elements = caughtException.getStackTrace();
        if (elements != null && elements.length != 0) {
            StackTraceElement first = elements[0];
            exception = first.getClassName() + " at Line :  "
                    + first.getLineNumber();
        }

        // "msg" gets the location string and "exp" the canonical class name, which is null for
        // anonymous or local exception classes.
        metricsData.addEventObjectToList(formatErorDataAsJsonObject(event,
                exception, caughtException.getClass().getCanonicalName()));
        }
    }

    public void logCaught(String event, String errorMsg, String exception) {
        if (errorMsg == null || exception == null) {
            SGLog.logError(TAG, "Invalid exceptiond data");
        } else {
            metricsData.addEventObjectToList(formatErorDataAsJsonObject(event,
                    errorMsg, exception));
        }
    }

    /**
     * 
     * @param mSessionContinueTime
     *            the mSessionContinueTime to set
     */

    public void setmSessionContinueTime(long mSessionContinueTime) {

        // The value must exceed 3000 ms, so the flush delay of value minus 500 is at least 2501
        // ms.
        if (mSessionContinueTime <= 3000) {
            throw new IllegalArgumentException(
                    "session interval must be greater than 3 sec");
        }

        this.mSessionContinueTime = mSessionContinueTime;
    }

    /**
     * Posts the given event data to the server
     */

    private void postEventData(JSONObject data) {

        // Read previous event logs, if temporarily saved
        final JSONArray events = (JSONArray) data.opt("l");

        // Create HTTP post, if possible
        HttpPost post = SGMetricsHelper.constructHttpPost(data,
                sharedVars);

        // Nothing is sent when constructHttpPost returns null.
        if (post != null) {
            AsyncTask<HttpRequestBase, Void, HttpResponse> event = new AsyncTask<HttpRequestBase, Void, HttpResponse>() {

                @Override
                protected HttpResponse doInBackground(HttpRequestBase... param) {

                    HttpResponse response = null;
                    try {
                        // Any exception is swallowed here, which leaves response null so
                        // onPostExecute treats the post as failed.
                        response = SGHttpUtil.execute(param[0]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    super.onPostExecute(result);

                    // onPostExecute runs on the UI thread once doInBackground returns.
                    String response = result == null ? "Log events failed"
                            : "Log Events Complete; HttpStatusCode"
                                    + result.getStatusLine().getStatusCode();

                    SGLog.logInfo(TAG, response);

                    // If event was not posted, keep previous unsuccessful
                    // posts, and add current post at the end

                    if ((result == null
                            || result.getStatusLine().getStatusCode() != 200)
                            && events != null) {
                        // Any status but 200 counts as a failure; the batch's events from "l" are
                        // added back at the end of the current list so a later flush sends them
                        // again.
                        SGLog.logInfo(TAG, "Restoring event logs");
                        for (int i = 0; i < events.length(); i++) {
                            try {
                                metricsData.addEventObjectToList(events
                                        .getJSONObject(i));
                            } catch (JSONException e) {
                                // Do nothing
                            }
                        }
                    }

                    // The id is checked after each post, whatever its result; an empty id starts a
                    // new fetch with the stored fb_id and this device's uuid.
                    final String mat_id = sharedVars.getKey("mat_id");

                    // If we don't have metrics Id, fetch and store it again
                    if (mat_id.length() ==0 ) {
                        SGLog.logInfo(TAG, "Re-fetching metrics ID");
                        SGIdentityHelper.getAndStoreMetricsId(
                                sharedVars.getKey("fb_id"),
                                null, null, metricsData.getUuid(),
                                sharedVars);
                    }
                }
            };
            event.execute(new HttpRequestBase[] { post });

        }

    }

    /**
     * Queues pendingrun rather than posting at once; with the defaults a restart between 9500 and
     * 10000 ms after the stop still continues the session, though the flush has already run.
     */
    private Runnable runnableToSendDataInBackground = new Runnable() {
        public void run() {
            if (sharedVars.getHandler() != null)
                sharedVars.getHandler().postDelayed(pendingrun,
                        mSessionContinueTime - 500); // sets a task on Hold till
                                                     // session is completed or
                                                     // timeout expires
        }

    };

    private Runnable pendingrun = new Runnable() {
        public void run() {

            // With no logs waiting, nothing is built or posted.
            if (metricsData.areEventLogsAvailable()) {
                final String fb_id = sharedVars.getKey("fb_id");
                final String mat_id = sharedVars.getKey("mat_id");
                postEventData(metricsData
                        .formatEventLogsAsJsonObject(fb_id, mat_id));
            }
        }

    };

    private void initDataOnSession(Context context) {
        // logtime only moves on a new session, so in a continued session "d" still counts from the
        // earlier start.
        this.logtime = mSessionStartTime;

        // app version
        try {
            metricsData.setAppVersion(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            SGLog.logError(TAG, "Unable to set App Version:" + e);
        }

    }

    private boolean setSessionTimeAndCheckIfSessionElapsed() {

        // The start time is stored even when the session continues, but only initDataOnSession
        // copies it into logtime.
        mSessionStartTime = SystemClock.elapsedRealtime();
        return (mSessionStartTime - mStopTime > mSessionContinueTime);
    }

    private String getElapsedTimeAsString() {
        // The result is the elapsed milliseconds as a decimal string.
        return "" + (SystemClock.elapsedRealtime() - logtime);

    }

    private JSONObject formatEventDataAsJsonObject(String event, String value) {
        JSONObject object = null;
        try {
            // Whitespace-only event names or values are rejected and null is returned.
            if (event == null || event.length() == 0
                    || event.trim().length() == 0 || value == null
                    || value.length() == 0 || value.trim().length() == 0) {
                SGLog.logError(TAG, "Event/Value is null");
            } else {
                object = new JSONObject();
                object.put("d", getElapsedTimeAsString());
                object.put("e", event);
                object.put("p", value);
            }
        } catch (JSONException j) {
            SGLog.logError(TAG, j.getMessage());
        } catch (Throwable t) {
            SGLog.logError(TAG, "Failed to log event/Value:" + event + ","
                    + value);
        }
        return object;
    }

    private JSONObject formatEventDataAsJsonObject(String event,
            JSONObject paramJson) {
        JSONObject object = null;
        try {
            // Unlike the string overload, this check does not trim, so a whitespace-only event
            // name is accepted.
            if (event == null || event.length() == 0) {
                SGLog.logError(TAG, "Event is null");
            } else {
                object = new JSONObject();
                object.put("d", getElapsedTimeAsString());
                object.put("e", event);
                if (paramJson != null)
                    object.put("p", paramJson);
            }
        } catch (JSONException j) {
            SGLog.logError(TAG, j.getMessage());
        } catch (Throwable t) {
            SGLog.logError(TAG, "Failed to log event:" + event);
        }
        return object;
    }

    private JSONObject formatErorDataAsJsonObject(String event, String stack,
            String exception) {
        JSONObject object = null;
        try {
            // Nothing is checked here; a null event, stack or exception simply leaves that key out
            // of the object.
            object = new JSONObject();
            object.put("d", getElapsedTimeAsString());
            object.put("e", event);
            object.put("msg", stack);
            object.put("exp", exception);

        } catch (JSONException j) {
            SGLog.logError(TAG, j.getMessage());
        }
        return object;
    }

}
