/*
 * Queries the app store's age data content provider and passes the user's age details to a
 * caller's callback, allowing only one request at a time. requestAge, holding the class lock,
 * claims the s_requestingAge flag and submits internalRequestAge to a single-thread executor. It
 * then starts a new thread that waits for the result, repeats the query once on a transient error,
 * calls the callback and clears the flag. internalRequestAge reads the first row into an
 * AmazonAgeVerificationUserData and closes the cursor. Any exception while waiting or querying is
 * reported as INTERNAL_ERROR.
 */
package com.valdelix.hlcompliance;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class AmazonAgeVerification
{
    private static final String LOGGER_TAG = "AmazonAgeVerification";

    private static final String RESPONSE_STATUS_INTERNAL_ERROR = "INTERNAL_ERROR";
    private static final String RESPONSE_STATUS_INTERNAL_TRANSIENT_ERROR = "INTERNAL_TRANSIENT_ERROR";

    /**
     * Counts the queries made, including the first one.
     */
    private static final int RESPONSE_STATUS_INTERNAL_TRANSIENT_ERROR_MAX_RETRIES = 2;

    /**
     * A volatile flag, checked and set under the class lock, so only one caller passes the in-progress check.
     */
    private static volatile boolean s_requestingAge = false;
    /**
     * A single worker thread, so queued queries run one after another.
     */
    private static final ExecutorService s_executor = Executors.newSingleThreadExecutor();

    /**
     * Returns false without calling result when a request is already running. A true return means
     * result.onComplete is called later from a background thread, not the UI thread.
     */
    public static boolean Unity_RequestAge(final AmazonAgeVerificationResult result)
    {
        return requestAge(result);
    }

    private static AmazonAgeVerificationUserData internalRequestAge(final CancellationSignal cancellationSignal)
    {
        Cursor cursor = null;
        try
        {
            // Needs UnityPlayer.currentActivity to be set. Its application context supplies the
            // content resolver.
            final Context context = UnityPlayer.currentActivity.getApplicationContext();

            cursor = context.getContentResolver().query(
                    AmazonAgeVerificationRoute.getUri(),
                    null,
                    null,
                    null,
                    null,
                    cancellationSignal);

            // A null cursor or an empty result becomes an exception, which reaches the waiting
            // thread as an ExecutionException from Future.get.
            if (cursor == null || !cursor.moveToFirst())
            {
                throw new RuntimeException("Failed to get details from the query.");
            }

            final String responseStatus = cursor.getString(cursor.getColumnIndex(AmazonAgeVerificationUserDataResponse.COLUMN_RESPONSE_STATUS));
            final String userStatus = cursor.getString(cursor.getColumnIndex(AmazonAgeVerificationUserDataResponse.COLUMN_USER_STATUS));
            Integer ageLower = null;
            int idx = cursor.getColumnIndex(AmazonAgeVerificationUserDataResponse.COLUMN_AGE_LOWER);
            // isNull is checked first because getInt's result on a null column is
            // implementation-defined, and keeping null separates a missing age from 0.
            if (!cursor.isNull(idx))
            {
                ageLower = cursor.getInt(idx);
            }
            final String userId = cursor.getString(cursor.getColumnIndex(AmazonAgeVerificationUserDataResponse.COLUMN_USER_ID));
            final String mostRecentApprovalDate = cursor.getString(cursor.getColumnIndex(AmazonAgeVerificationUserDataResponse.COLUMN_MOST_RECENT_APPROVAL_DATE));

            return new AmazonAgeVerificationUserData(responseStatus, userStatus, ageLower, userId, mostRecentApprovalDate);
        }

        finally
        {
            // The cursor is closed on every path, including the throw above.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * synchronized makes the check and set of s_requestingAge atomic across callers. Only the
     * waiting thread clears the flag, after the callback returns.
     */
    private static synchronized boolean requestAge(final AmazonAgeVerificationResult result)
    {
        if (s_requestingAge)
        {
            HLOutput.LogError(LOGGER_TAG, "Cannot request the user's age from the store - another request is already in progress.");
            return false;
        }
        s_requestingAge = true;
        // One signal is shared by every attempt. Cancelling it after a failure aborts the query
        // still running in the executor.
        final CancellationSignal cancellationSignal = new CancellationSignal();

        final Future<AmazonAgeVerificationUserData> future = s_executor.submit(() -> internalRequestAge(cancellationSignal));

        new Thread(() ->
            {
                int attempts = 0;
                AmazonAgeVerificationUserData data;
                Future<AmazonAgeVerificationUserData> attempt = future;
                try
                {
                    // A transient error queries the store again. Each get waits at most 5 seconds.
                    do
                    {
                        // Example: the first answer has status INTERNAL_TRANSIENT_ERROR, so
                        // attempts becomes 1 and a second query is submitted. If that answer is
                        // also transient, attempts reaches 2 and the transient status goes to the
                        // callback.
                        if (attempts > 0)
                        {
                            attempt = s_executor.submit(() -> internalRequestAge(cancellationSignal));
                        }
                        // A timeout throws TimeoutException and a failed query throws
                        // ExecutionException. Both land in the catch below.
                        data = attempt.get(5, TimeUnit.SECONDS);
                        attempts++;
                    } while (data.ResponseStatus.equals(RESPONSE_STATUS_INTERNAL_TRANSIENT_ERROR) && attempts < RESPONSE_STATUS_INTERNAL_TRANSIENT_ERROR_MAX_RETRIES);
                }
                catch (final Exception e)
                {
                    HLOutput.LogError("hlcompliance", e.toString());
                    // Cancelling both the signal and the future interrupts a query still in
                    // progress, so it does not keep the single executor thread busy.
                    cancellationSignal.cancel();
                    attempt.cancel(true);

                    // On failure, the values are empty strings and an age of 0, which reaches the
                    // callback as "0".
                    data = new AmazonAgeVerificationUserData(RESPONSE_STATUS_INTERNAL_ERROR, "", 0, "", "");
                }
                // String.valueOf on a null AgeLower gives the text "null". Callers therefore see
                // "null" when the column was empty and "0" after a failure.
                result.onComplete(
                        data.ResponseStatus,
                        data.UserStatus,
                        String.valueOf(data.AgeLower),
                        data.UserId,
                        data.MostRecentApprovalDate);
                // The flag is cleared only after the callback, so a new request started from
                // inside onComplete is refused.
                s_requestingAge = false;
            }).start();

        return true;
    }
}
