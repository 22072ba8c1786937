/*
 * Sends a "ping" event that registers the user once a session identifier exists, and retries it
 * until the server answers 200. startSession and onKeysRegistered both enter startPingingServer,
 * which starts the process once per session: it creates an executor, builds the payload with
 * preparePingData and posts it through postPingData. Each postPingData call first schedules a
 * retry of the same payload 30 seconds later, and a successful response cancels that retry and
 * sets mPingSent, which Data reads through pingSent. endSession stops the executor and resets the
 * flags so the next session can ping again.
 */
package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.aws.Kinesis;
import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.network.Behaviour;
import com.calvotor.hlsdk.network.Request;
import com.calvotor.hlsdk.network.Result;
import com.calvotor.hlsdk.utilities.Base64Coder;
import com.calvotor.hlsdk.utilities.Compression;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Ping extends KeysListener {
    //
    // Constants
    //
    public static final int DEFAULT_PING_INTERVAL_IN_SECONDS = 30;

    //
    // Members
    //
    private Logging.DebugChannel mDebugChannel = null;
    private String mStreamName = null;
    private Cache mCache = null;
    private Event mEvents = null;
    private int mBehaviourFlags = 0;
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = null;
    private ThreadPoolExecutor.CallerRunsPolicy mScheduledThreadPoolPolicy = null;
    private ScheduledFuture<?> mScheduledPing = null;
    /**
     * Volatile because response callbacks and scheduled retries read and write these flags from
     * other threads; this one stops two ping posts overlapping.
     */
    private volatile boolean mPingRequestInProgress = false;
    /**
     * Makes sure startPingingServer sets up the executor and first ping only once per session.
     */
    private volatile boolean mPingProcessStarted = false;
    /**
     * Read by Data for its "ping_sent" field; startPingingServer resets it, and endSession does
     * not.
     */
    private volatile boolean mPingSent = false;

    //
    // Constructors
    //
    public Ping(Cache cache, Logging.DebugChannel debugChannel, String streamName, int behaviourFlags) {
        mDebugChannel = debugChannel;
        mStreamName = streamName;
        mCache = cache;
        mEvents = new Event();
        mBehaviourFlags = behaviourFlags;
    }

    //
    // Private methods
    //
    private synchronized void cancelPingRequest() {
        if(mScheduledPing != null) {
            // cancel(false) does not interrupt a retry that is already running.
            mScheduledPing.cancel(false);
            mScheduledPing = null;
        }
    }

    private void postPingData(String data) {
        // The retry is scheduled before posting, so a failed or lost response still leads to
        // another attempt; each retry reschedules itself the same way.
        schedulePingRequest(data);

        // When a post is still running, this call only reschedules and does not send a second
        // copy.
        if(!mPingRequestInProgress && data != null) {
            mPingRequestInProgress = true;

            Logging.log(mDebugChannel, Logging.Level.DEBUG,
                    "Pinging '%s' to register this user with the following data", mStreamName);
            Logging.log(mDebugChannel, Logging.Level.DEBUG,
                    "%s", data);

            byte[] compressedBytes = Compression.compressDataAsGzip(data.getBytes(), mDebugChannel);
            byte[] base64CompressedBytes = new String(Base64Coder.encode(compressedBytes)).getBytes();

            Result resultFunction = new Result() {
                @Override
                public void response(int status, String message) {
                    Logging.log(mDebugChannel, Logging.Level.DEBUG,
                            "Ping response recieved with status code %d (expected %d)", status, HttpURLConnection.HTTP_OK);
                    if(message != null) {
                        Logging.log(mDebugChannel, Logging.Level.DEBUG,
                                "- %s", message);
                    }

                    // On failure the retry scheduled above stays in place.
                    if(status != HttpURLConnection.HTTP_OK) {// If something went wrong
                        Logging.log(mDebugChannel, Logging.Level.DEBUG,
                                "Since the ping was not successful, it will be tried again later");
                    } else {
                        // Since everything went well, stop scheduling ping requests
                        cancelPingRequest();

                        // Success clears the ping events both in memory and in the cache, so they
                        // are not sent again.
                        mEvents.clearEvents();
                        mCache.clearPingEvents();
                        mPingSent = true;
                    }

                    // Reset in both branches so the next retry can post.
                    mPingRequestInProgress = false;
                }
            };

            boolean sendSync = ((mBehaviourFlags & Flags.Internal.SEND_DATA_SYNCHRONOUSLY) != 0);

            if(State.awsAvailable())
                Kinesis.postData(base64CompressedBytes, mStreamName, SessionState.identifier(), (sendSync ?
                        Behaviour.BLOCKING : Behaviour.NONE), resultFunction);
            else
                Request.postData(base64CompressedBytes, mStreamName, (sendSync ?
                        Behaviour.BLOCKING : Behaviour.NONE), mDebugChannel, resultFunction);
        }
    }

    private String preparePingData() {
        // Returns null without a session identifier, because the ping event carries it as
        // session_id.
        if(SessionState.identifier() == null) {
            return null;
        }

        // The events are cleared first so the payload holds exactly one ping event. The cache
        // receives the events through appendPingEvents and savePingEvents before the payload is
        // built.
        mEvents.clearEvents();
        Map<String, String> additionalDataFields = new HashMap<String, String>();
        additionalDataFields.put("session_id", SessionState.identifier());
        mEvents.registerEvent("ping", additionalDataFields, mDebugChannel);
        mCache.appendPingEvents(mEvents);
        mCache.savePingEvents(mEvents);

        additionalDataFields = new HashMap<>();
        additionalDataFields.put("ping", "yes");
        // Marked "ping":"yes" and built with the "PING" extra, which sets it apart from Data's
        // payloads, where "ping" is "no".
        return mEvents.generateEventData(additionalDataFields, "PING");
    }

    private synchronized void schedulePingRequest(String data) {
        cancelPingRequest();

        // Read into a local variable; after endSession sets the executor to null, no retry is
        // scheduled.
        ScheduledThreadPoolExecutor executor = mScheduledThreadPoolExecutor;
        if(executor != null) {
            mScheduledPing = executor.schedule(
                    new RunnablePingEventData(data),
                    DEFAULT_PING_INTERVAL_IN_SECONDS,
                    TimeUnit.SECONDS);
        }
    }

    private synchronized void startPingingServer() {
        // Starts only when pinging is not disabled, has not already started this session, and an
        // identifier exists; onKeysRegistered calls this again in case the identifier arrived
        // after startSession.
        if(((mBehaviourFlags & Flags.Internal.DISABLE_PING) == 0) && !mPingProcessStarted && (SessionState.identifier() != null)) {
            // Note: To be safe, this is already in `synchronized` method and therefore,
            // only one instance can perform these checks at one time.
            mPingProcessStarted = true;
            mPingSent = false;

            // Initialise a thread pool and thread pool policy where rejected tasks
            // are run on the caller thread.
            mScheduledThreadPoolPolicy = new ScheduledThreadPoolExecutor.CallerRunsPolicy();
            // A pool of 10 core threads, where a rejected task runs on the calling thread. Delayed
            // tasks are dropped after shutdown, so a pending retry does not fire.
            mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(10, mScheduledThreadPoolPolicy);
            mScheduledThreadPoolExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            mScheduledThreadPoolExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);

            // Launch the initial ping
            postPingData(preparePingData());
        }
    }

    //
    // Internal listener methods
    //
    public boolean endSession() {
        // Ends the session: cancels the pending retry, stops the executor and resets the flags so
        // that startPingingServer can run again in the next session.
        cancelPingRequest();
        if(mScheduledThreadPoolExecutor != null) {
            mScheduledThreadPoolExecutor.shutdownNow();
            mScheduledThreadPoolExecutor = null;
        }
        mPingRequestInProgress = false;
        mPingProcessStarted = false;
        mEvents.clearEvents();
        return true;
    }

    @Override
    public void onKeysRegistered(Components newComponentsRegistered) {
        // The keys that arrive may supply the identifier that a ping needs.
        startPingingServer();
    }

    public boolean pingSent() {
        return mPingSent;
    }

    /**
     * Cancels the retry and the pending requests on both transports, but leaves the executor and
     * flags as they are.
     */
    public boolean shutdown() {

        cancelPingRequest();
        Kinesis.cancelRequests();
        Request.cancelRequests();

        return true;
    }

    public boolean startSession() {
        startPingingServer();
        return true;
    }

    //
    // Schedulable ping tasks
    //
    private class RunnablePingEventData implements Runnable {
        /**
         * The payload from the previous attempt, sent again unchanged on each retry.
         */
        private String mDataToSend = null;

        //
        // Constructor
        //
        RunnablePingEventData(String dataToSend) {
            mDataToSend = dataToSend;
        }

        //
        // Public Runnable methods
        //
        @Override
        public void run() {
            postPingData(mDataToSend);
        }
    }
}
