/*
 * Collects metric events, saves a snapshot of them after each logged event, and sends them as gzip
 * and Base64 encoded payloads. Events build up in a shared Event object, and newEventLogged stores
 * the generated payload as the cache's current data so it can be recovered. A snapshot left over
 * from an earlier run is moved into the send queue when the object is constructed. flushQueuedData
 * appends the new payload to the cache queue and posts the oldest entry, through Kinesis when AWS
 * state is available or a plain request otherwise. mPendingData allows one send at a time, and a
 * successful cached send calls flushCachedData again to work through the rest of the queue.
 */
package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.aws.Kinesis;
import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.network.Identifier;
import com.calvotor.hlsdk.network.Behaviour;
import com.calvotor.hlsdk.network.Request;
import com.calvotor.hlsdk.network.Result;
import com.calvotor.hlsdk.utilities.Base64Coder;
import com.calvotor.hlsdk.utilities.Compression;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler and Ping hold references to this object and drive it through the session listener
 * methods and getEvents.
 */
public class Data extends KeysListener {

    //
    // Members
    //
    private Event mEvents = null;
    /**
     * Holds two things: a queue of payloads waiting to be sent, and a single current-data snapshot
     * of events that have not been flushed yet.
     */
    private Cache mMetricsCache = null;
    private Logging.DebugChannel mDebugChannel = null;
    private int mFlags = 0;
    private Ping mMetricsPing = null;
    /**
     * Non-null while a payload is being sent; both flush methods refuse to start another send
     * while it is set, and the response callback clears it whatever the status.
     */
    private String mPendingData = null;
    /**
     * True when the payload being sent came from the cache queue; the response callback uses it to
     * decide whether to keep draining the queue.
     */
    private boolean mPendingDataFromCache = false;
    private String mStreamName = null;

    //
    // Constructor
    //
    public Data(String streamName, Cache cache, Ping ping, int flags, Logging.DebugChannel debugChannel) {
        mMetricsCache = cache;
        mMetricsPing = ping;
        mStreamName = streamName;
        mFlags = flags;
        mDebugChannel = debugChannel;
        mEvents = new Event();
        // Runs before any event can be logged, so a snapshot from a previous run is queued before
        // newEventLogged overwrites the current data.
        retrivePreviouslySavedContent();
    }

    //
    // Private methods
    //
    private String generateMetricsData() {
        // The payload is marked "ping":"no" to set it apart from Ping's payload, which uses "yes".
        // "saved_event":"no" is the exact text that retrivePreviouslySavedContent rewrites to
        // "yes" when a snapshot is recovered.
        Map<String, String> additionalDataFields = new HashMap<>(3);
        additionalDataFields.put("ping", "no");
        additionalDataFields.put("ping_sent", mMetricsPing.pingSent() ? "yes" : "no");
        additionalDataFields.put("saved_event", "no");
        return mEvents.generateEventData(additionalDataFields, null /* extra */);
    }

    private Identifier postEventData(String data, String streamName) {
        // The payload is gzip compressed, then Base64 encoded, and the encoded characters are
        // turned back into bytes for posting.
        byte[] compressedBytes = Compression.compressDataAsGzip(data.getBytes(), mDebugChannel);
        byte[] base64CompressedBytes = new String(Base64Coder.encode(compressedBytes)).getBytes();

        Result resultFunction = new Result() {
            @Override
            public void response(int status, String message) {
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        "Logging response recieved with status code %d (expected %d)", status, HttpURLConnection.HTTP_OK);
                if(message != null) {
                    Logging.log(mDebugChannel, Logging.Level.DEBUG,
                            "- %s", message);
                }

                // On a non-200 status nothing is popped, so the payload stays at the head of the
                // queue and is tried again on the next flush.
                boolean processRemainingCachedData = false;
                if(status != HttpURLConnection.HTTP_OK) {// If something went wrong
                    Logging.log(mDebugChannel, Logging.Level.WARNING,
                            "The data has been cached and will be sent later");
                } else {
                                                        // If cached data was sent successfully,
                    processRemainingCachedData = mPendingDataFromCache; // continue with the remaining cached data
					// Pops the head of the cache queue, which is the data just sent: flushQueuedData
					// pushes its data there too and sends the head first.
					mMetricsCache.popCachedData();
                }

                // Cleared in both branches so that a later flush can start a new send.
                mPendingDataFromCache = false;
                mPendingData = null;
                // Keeps the queue draining: each successful cached send peeks and posts the next
                // head, and this stops when the queue is empty or a send fails.
                if(processRemainingCachedData) {
                    flushCachedData();
                }
            }
        };

        // With SEND_DATA_SYNCHRONOUSLY set, the post is made with Behaviour.BLOCKING; otherwise it
        // uses Behaviour.NONE.
        boolean sendSync = ((mFlags & Flags.Internal.SEND_DATA_SYNCHRONOUSLY) != 0);

        // The Kinesis route also sends the session identifier, and the request route sends the
        // debug channel instead.
        if(State.awsAvailable())
            Kinesis.postData(base64CompressedBytes, streamName, SessionState.identifier(), (sendSync ?
                    Behaviour.BLOCKING : Behaviour.NONE), resultFunction);
        else
            Request.postData(base64CompressedBytes, streamName, (sendSync ?
                    Behaviour.BLOCKING : Behaviour.NONE), mDebugChannel, resultFunction);

        return Identifier.InvalidRequest;
    }

    private void retrivePreviouslySavedContent() {
        String savedData = mMetricsCache.getCurrentData();
        if((savedData != null) && (savedData.length() != 0)) {
            // The match is on the exact text, for example {"saved_event":"no"} becomes
            // {"saved_event":"yes"}, so that a payload written with different spacing would not be
            // changed.
            String modifiedData = savedData.replaceAll("\"saved_event\":\"no\"", "\"saved_event\":\"yes\"");
            mMetricsCache.cacheData(modifiedData);
        }

        // Cleared even when nothing was saved, and after a snapshot is queued it is never left
        // behind as current data, so it cannot be queued twice.
        mMetricsCache.clearCurrentData();
    }

    private void saveCurrentMetricsData() {
        String data = generateMetricsData();
        // A null payload is not saved, so the previous snapshot stays.
        if(data != null) {
            mMetricsCache.saveCurrentData(data);
        }
    }

    //
    // Internal listener methods
    //
    public boolean endSession() {

        // If we want to flush the data at then end of the session
        if((mFlags & Flags.Internal.DISABLE_AUTOMATIC_FLUSHING) == 0) {
            // With DISABLE_AUTOMATIC_FLUSHING set, events stay in the snapshot until
            // flushQueuedData is called directly.
            flushQueuedData();
        }

        return true;
    }

    public boolean flushCachedData() {
        boolean success = false;

        // Returns false when cached events are ignored or a send is already running; otherwise it
        // returns true, even when the queue is empty and nothing is sent.
        if(((mFlags & Flags.Internal.IGNORE_CACHED_EVENTS) == 0) && (mPendingData == null)) {
            // Check for cached metrics data
            String cachedData = mMetricsCache.peekCachedData();
            if(cachedData != null) {
                // Mark the cached data as the data currently being sent
                mPendingData = cachedData;
                mPendingDataFromCache = true;

                // Send the cached data
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        "Sending cached event to %s", mStreamName);
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        cachedData);

                postEventData(cachedData, mStreamName);
            }
            success = true;
        }

        return success;
    }

    public boolean flushQueuedData() {
        boolean success = true;

        // Grab the queued data if available
        if(SessionState.identifier() == null) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Attempting to flush the metrics data before a the key identifier has been provided");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NO_IDENTIFIERS);
            success = false;
        } else if(!mEvents.eventsRegistered()) {
            Logging.log(mDebugChannel, Logging.Level.WARNING,
                    "Attempting to send data but no metric data exists");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NO_DATA);
            success = false;
        } else{

            // Save the current data
            String currentData = generateMetricsData();
            mMetricsCache.cacheData(currentData);
            mEvents.clearEvents();
            mMetricsCache.clearCurrentData();

            // If there is already a pending data process being sent over the wire
            if(mPendingData != null) {
                // The data stays cached and will be sent later
                Logging.log(mDebugChannel, Logging.Level.WARNING,
                        "Data is already being sent to the metrics server, the data has been cached and will be sent later");
            } else {

                // Send the oldest cached entry first; the remaining entries follow once it succeeds
                String headData = mMetricsCache.peekCachedData();
                // For example, with A and B already queued and C just added, A is posted; on
                // success it is popped and flushCachedData posts B, then C. With
                // IGNORE_CACHED_EVENTS set, the new payload is posted directly instead.
                if(((mFlags & Flags.Internal.IGNORE_CACHED_EVENTS) == 0) && (headData != null)) {
                    currentData = headData;
                    mPendingDataFromCache = true;
                }

                // Send the queued data
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        "Sending queued events to %s", mStreamName);
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        currentData);

                mPendingData = currentData;
                postEventData(currentData, mStreamName);
            }
        }

        return success;
    }

    public Event getEvents() {
        return mEvents;
    }

    /**
     * Saving a snapshot after every event means that events logged but never flushed are still in
     * the cache the next time this class is constructed.
     */
    public boolean newEventLogged() {

        // Parse and save the entered data
        saveCurrentMetricsData();

        return true;
    }

    @Override
    public void onKeysRegistered(Components components) {
        // Skipped when no events exist, so no empty snapshot is written.
        if(mEvents.eventsRegistered()) {

            // Save the current data after new ids have been applied
            saveCurrentMetricsData();
        }
    }

    public boolean shutdown() {

        // Cancels requests on both transports, because either one may have been used depending on
        // AWS state.
        Kinesis.cancelRequests();
        Request.cancelRequests();

        return true;
    }

    public boolean startSession() {

        // Unless cached events are ignored...
        if((mFlags & Flags.Internal.IGNORE_CACHED_EVENTS) == 0) {

            // The cache list is initialised before flushCachedData so that its peek can see the
            // stored entries.
            mMetricsCache.initialiseCacheList();

            flushCachedData();
        }

        return true;
    }
}
