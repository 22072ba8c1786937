/*
 * Sends a byte array as one record to a named Kinesis stream, either asynchronously through a
 * lazily created async client or synchronously through a separate blocking client. The outcome
 * goes to a Result callback as 200 with a message on success, or 0 with the error text on failure.
 * Both clients take credentials from Authentication.defaultAuthentication(), so that preparation
 * must come first. Async requests are tracked in a shared pending list, and a completion callback
 * fires only while its request is still listed, which lets cancelRequests() silence outstanding
 * posts. credentialsCleared() and credentialsSet() drop or rebuild the cached clients.
 */
package com.calvotor.hlsdk.aws;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.kinesis.AmazonKinesisAsyncClient;
import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.amazonaws.services.kinesis.model.PutRecordRequest;
import com.amazonaws.services.kinesis.model.PutRecordResult;
import com.calvotor.hlsdk.network.Behaviour;
import com.calvotor.hlsdk.network.Identifier;
import com.calvotor.hlsdk.network.Result;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class Kinesis {
    /**
     * Guarded by synchronizing on the list itself. It holds each async request from submission
     * until its handler runs or cancelRequests() empties the list.
     */
    private static List<PutRequest> sPendingRequests = new ArrayList<PutRequest>(3);

    /**
     * Both clients are created on first use and reused for every later post until
     * credentialsCleared() drops them.
     */
    private static AmazonKinesisClient sBlockingKinesisClient;
    private static AmazonKinesisAsyncClient sAsyncKinesisClient;

    /**
     * Serves as both the SDK completion handler and the pending-list entry. mResult is filled in
     * only after putRecordAsync returns, so it can still be null while the request is listed.
     */
    private static class PutRequest implements AsyncHandler<PutRecordRequest, PutRecordResult> {
        private final Result mResultCallback;
        private Future<PutRecordResult> mResult = null;

        public PutRequest(Result result) {
            mResultCallback = result;
        }

        /**
         * indexOf relies on equals, which this class does not override, so matching is by
         * identity. It returns true for a request only the first time, so each request reports
         * through its callback at most once.
         */
        private static boolean findPendingRequestAndRemove(PutRequest request) {
            synchronized (sPendingRequests) {
                int index = sPendingRequests.indexOf(request);
                if (index == -1)
                    return false;

                sPendingRequests.remove(index);
                return true;
            }
        }

        @Override
        public void onError(Exception e) {
            // A false result means cancelRequests() already cleared the entry, so the failure is
            // dropped without calling back.
            if (!findPendingRequestAndRemove(this))
                return;

            mResultCallback.response(0, e.getMessage());
        }

        @Override
        public void onSuccess(PutRecordRequest putRecordRequest, PutRecordResult putRecordResult) {
            if (!findPendingRequestAndRemove(this))
                return;

            mResultCallback.response(200, "Successfully posted");
        }
    }

    /**
     * Called before putRecordAsync, so the entry is already listed if the SDK completes the
     * request before the submitting thread continues. Otherwise the handler would find nothing and
     * skip the callback.
     */
    private static PutRequest addPendingRequest(Result resultCallback) {
        PutRequest pr = new PutRequest(resultCallback);

        synchronized (sPendingRequests) {
            sPendingRequests.add(pr);
        }

        return pr;
    }

    /**
     * Futures that are still null belong to submissions that have not returned yet. They are not
     * cancelled, but clearing the list still stops their callbacks from firing.
     */
    public static void cancelRequests() {
        synchronized (sPendingRequests) {
            for (PutRequest r : sPendingRequests) {
                if (r.mResult != null)
                    r.mResult.cancel(true);
            }
            sPendingRequests.clear();
        }
    }

    /**
     * shutdown() also stops the async client's executor. The blocking client is simply released
     * and rebuilt on the next blocking post.
     */
    public static void credentialsCleared() {
        sBlockingKinesisClient = null;
        if (sAsyncKinesisClient != null)
            sAsyncKinesisClient.shutdown();
        sAsyncKinesisClient = null;
    }

    public static void credentialsSet() {
        // Passes no callback, so a build failure is silent and leaves the field null. The next
        // async post then retries and reports through its own callback.
        sAsyncKinesisClient = initialiseAsyncClient(null);
    }

    private static AmazonKinesisAsyncClient initialiseAsyncClient(Result resultCallback) {
        if (!com.calvotor.hlsdk.aws.State.awsAvailable())
            return null;

        // Builds the client only when none is cached. Every failure returns null and reaches the
        // callback only if one was given.
        if (sAsyncKinesisClient == null) {
            AWSCredentialsProvider credentials = com.calvotor.hlsdk.aws.Authentication.defaultAuthentication();
            if (credentials == null) {
                if (resultCallback != null)
                    resultCallback.response(0, "No credentials provided");

                return null;
            }

            try {
                sAsyncKinesisClient = new AmazonKinesisAsyncClient(credentials);
            } catch(Exception e) {
                if (resultCallback != null)
                    resultCallback.response(0, e.getMessage());

                return null;
            }
        }

        return sAsyncKinesisClient;
    }

    private static AmazonKinesisClient initialiseBlockingClient(Result resultCallback) {
        // Unlike the async path, this does not check State itself, because postData has already
        // done so.
        if (sBlockingKinesisClient == null) {
            AWSCredentialsProvider credentials = com.calvotor.hlsdk.aws.Authentication.defaultAuthentication();
            if (credentials == null) {
                if (resultCallback != null)
                    resultCallback.response(0, "No credentials provided");

                return null;
            }

            try {
                sBlockingKinesisClient = new AmazonKinesisClient(credentials);
            } catch(Exception e) {
                if (resultCallback != null)
                    resultCallback.response(0, e.getMessage());

                return null;
            }
        }

        return sBlockingKinesisClient;
    }

    /**
     * Returns null with no callback when the AWS SDK is unavailable. Otherwise the BLOCKING bit of
     * flags picks the path: flags 0 goes async, and flags equal to Behaviour.BLOCKING goes
     * blocking.
     */
    public static Identifier postData(byte[] data, String streamName, String partitionKey, int flags, Result resultCallback) {
        if (!State.awsAvailable())
            return null;

        // wrap() shares the caller's array rather than copying it, so its contents must stay
        // unchanged until the record has been sent.
        ByteBuffer dataBytes = ByteBuffer.wrap(data);

        final PutRecordRequest putRecordRequest = new PutRecordRequest()
                .withData(dataBytes)
                .withPartitionKey(partitionKey)
                .withStreamName(streamName);

        return (flags & Behaviour.BLOCKING) == 0 ? postDataAsync(putRecordRequest, resultCallback) : postDataBlocking(putRecordRequest, resultCallback);
    }

    private static Identifier postDataAsync(PutRecordRequest putRecordRequest, Result resultCallback) {
        sAsyncKinesisClient = initialiseAsyncClient(resultCallback);
        if (sAsyncKinesisClient == null)
            return Identifier.InvalidRequest;

        try {
            PutRequest pr = addPendingRequest(resultCallback);
            // Storing the future lets cancelRequests() cancel this request. Passing pr as the
            // handler routes completion through the pending-list check.
            pr.mResult = sAsyncKinesisClient.putRecordAsync(putRecordRequest, pr);
        } catch (Exception e) {
            resultCallback.response(0, e.getMessage());
        }

        return Identifier.InvalidRequest;
    }

    private static Identifier postDataBlocking(PutRecordRequest putRecordRequest, Result resultCallback) {
        sBlockingKinesisClient = initialiseBlockingClient(resultCallback);
        if (sBlockingKinesisClient == null)
            return Identifier.InvalidRequest;

        try {
            // Runs on the caller's thread and blocks until Kinesis answers, so the callback fires
            // before this method returns.
            sBlockingKinesisClient.putRecord(putRecordRequest);
            resultCallback.response(200, "Successfully posted");
        } catch(Exception e) {
            resultCallback.response(0, e.getMessage());
        }

        return Identifier.InvalidRequest;
    }
}
