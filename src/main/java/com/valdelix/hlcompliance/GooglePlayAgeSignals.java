/*
 * Runs one asynchronous age lookup through Google Play's age signals API for Unity and reports the
 * outcome once through a GooglePlayAgeSignalsResult callback. A request first asks for access, and
 * only an access status of 1 leads on to the age check itself. Every other path ends in
 * completeAgeRequest. The two static fields are the shared state: they are set when a request
 * starts and cleared when it completes, and while the manager is non-null any second request is
 * refused. The fake entry point sends preset access and age results through a
 * FakeAgeSignalsManager along the same path.
 */
package com.valdelix.hlcompliance;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

public final class GooglePlayAgeSignals
{   private static final String LOGGER_TAG = "GooglePlayAgeSignals";
    /**
     * Non-null exactly while a request is in flight, so it also serves as the in-progress flag
     * read by isAgeRequestInProgress.
     */
    private static AgeSignalsManager s_ageSignalsManager;
    /**
     * The callback for the request in flight; it is set and cleared together with the manager.
     */
    private static GooglePlayAgeSignalsResult s_onCompleteCallback;

    // Intended to be called from Unity
    public static boolean Unity_FakeRequestAge(
            int ageRangeSource,
            int accessStatus,
            int significantChangeStatus,
            int age,
            GooglePlayAgeSignalsResult onCompleteCallback)
    {
        // Builds preset results from the given codes instead of contacting Play, and returns false
        // if a request is already running.
        return fakeRequestAge(
                ageRangeSource,
                accessStatus,
                significantChangeStatus,
                age,
                onCompleteCallback);
    }

    // Intended to be called from Unity
    public static boolean Unity_RequestAge(GooglePlayAgeSignalsResult onCompleteCallback)
    {
        // True only means the access request was started; the result arrives later through the
        // callback.
        return requestAge(onCompleteCallback);
    }

    /**
     * Every request path ends here: the result is delivered, and then both fields are cleared so a
     * new request can start. Because the fields are cleared after onComplete returns, a request
     * started from inside the callback is refused.
     */
    private static void completeAgeRequest(
            int errorCode,
            int ageRangeSource,
            int significantChangeStatus,
            int age)
    {   s_onCompleteCallback.onComplete(
                errorCode,
                ageRangeSource,
                significantChangeStatus,
                age);
        s_ageSignalsManager = null;
        s_onCompleteCallback = null;
    }

    /**
     * Used for failures; the three result slots are passed as 0, which the callback contract
     * treats as unset.
     */
    private static void completeAgeRequestWithErrorCode(int errorCode)
    {   completeAgeRequest(
                errorCode,
                0, // Not applicable
                0, // Not applicable
                0); // Not applicable
    }

    /**
     * Builds an access result from accessStatus and an age result whose lower and upper bounds are
     * both age, so age 15 gives the range 15 to 15.
     */
    private static boolean fakeRequestAge(
            int ageRangeSource,
            int accessStatus,
            int significantChangeStatus,
            int age,
            GooglePlayAgeSignalsResult onCompleteCallback)
    {   AgeSignalsAccessResult accessResult = AgeSignalsAccessResult.builder()
                .setAgeSignalsStatus(accessStatus)
                .build();
        AgeSignalsResult ageResult = AgeSignalsResult.builder()
                .setAgeRangeSource(ageRangeSource)
                .setSignificantChangeStatus(significantChangeStatus)
                .setAgeLower(age)
                .setAgeUpper(age)
                .build();


        // A fresh fake is created on every call, holding the preset results for the access and age
        // checks so that the normal flow runs on it unchanged.
        FakeAgeSignalsManager ageSignalsManager = new FakeAgeSignalsManager();
        ageSignalsManager.setNextAgeSignalsAccessResult(accessResult);
        ageSignalsManager.setNextAgeSignalsResult(ageResult);

        // Uses the same in-progress guard as real requests, so a fake request is also refused
        // while another one runs.
        return startAgeRetrievalProcess(ageSignalsManager, onCompleteCallback);
    }

    private static boolean isAgeRequestInProgress()
    {   return s_ageSignalsManager != null;
    }

    /**
     * The manager is captured here so that the follow-up age check uses the same manager, real or
     * fake, that granted access.
     */
    private static OnSuccessListener<AgeSignalsAccessResult> onAccessRequestSuccessful(
            final AgeSignalsManager ageSignalsManager)
    {   return new OnSuccessListener<AgeSignalsAccessResult>()
        {   @Override
            public void onSuccess(AgeSignalsAccessResult ageSignalsAccessResult)
            {   Integer ageSignalsStatus = ageSignalsAccessResult.ageSignalsStatus();
                // A null status counts as an unexpected error and is reported as -100.
                if( ageSignalsStatus == null )
                {   HLOutput.LogError(LOGGER_TAG, "Status is null."); // Not expected to happen
                    completeAgeRequestWithErrorCode(-100);
                }
                else
                {
                    // The switch unboxes the Integer, which is why the null check has to come
                    // first.
                    switch( ageSignalsStatus )
                    {   case 1:
                            // Access granted, so go on to request the age signals themselves
                            ageSignalsManager.checkAgeSignals(
                                            AgeSignalsRequest.builder().build())
                                    .addOnSuccessListener(onAgeRequestSuccessful())
                                    .addOnFailureListener(onAgeRequestFailed());
                            break;
                        // Statuses 0, 2 and 3 end the request without an age check, with the
                        // status in the status slot; status 2 reaches Unity as (0, 2, 0, 0).
                        case 0:
                        case 2:
                        case 3:
                            completeAgeRequest(
                                    0,
                                    ageSignalsStatus,
                                    0, // Not applicable so just pass 0 back
                                    0); // Not applicable so just pass 0 back
                            break;
                        // Any other status, for example 7, ends the request with -100.
                        default:
                            HLOutput.LogError(LOGGER_TAG, "Age signals status code has not been implemented" + ageSignalsStatus);
                            completeAgeRequestWithErrorCode(-100);
                            break;
                    }
                }

            }
        };
    }

    /**
     * Attached to both the access request and the age check, so a failure at either stage ends the
     * request.
     */
    private static OnFailureListener onAgeRequestFailed()
    {
        return new OnFailureListener()
        {   @Override
            public void onFailure(Exception exception)
            {
                HLOutput.LogWarning("hlcompliance", exception.toString());

                // For the purpose of not confusing Unity code, report -100 for any
                // non-AgeSignalsException; they'll all be unknown errors
                int errorCode = (exception instanceof AgeSignalsException) ? ((AgeSignalsException) exception).getErrorCode() : -100;
                completeAgeRequestWithErrorCode(errorCode);
            }
        };
    }

    /**
     * Only reached after access status 1, so the status reported on this path is always 1.
     */
    private static OnSuccessListener<AgeSignalsResult> onAgeRequestSuccessful()
    {   return new OnSuccessListener<AgeSignalsResult>()
        {   @Override
            public void onSuccess(AgeSignalsResult ageSignalsResult)
            {   Integer age = ageSignalsResult.ageLower();
                if( age == null )
                {   // We expect ageLower to be set on success despite the bindings allowing
                    // it to be nullable
                    HLOutput.LogError(LOGGER_TAG, "Age is null."); // Not expected to happen
                    completeAgeRequestWithErrorCode(-100);
                }
                else
                {
                    // A missing significant-change status is reported as 0.
                    Integer significantChangeStatus = ageSignalsResult.significantChangeStatus();
                    completeAgeRequest(
                            0,
                            1,
                            (significantChangeStatus != null) ? significantChangeStatus : 0,
                            age);
                }
            }
        };
    }

    /**
     * The manager is built from the application context of the current Unity activity before the
     * in-progress check runs, so a refused call still creates one.
     */
    private static boolean requestAge(GooglePlayAgeSignalsResult onCompleteCallback)
    {   return startAgeRetrievalProcess(AgeSignalsManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext()), onCompleteCallback);
    }

    private static boolean startAgeRetrievalProcess(
            AgeSignalsManager ageSignalsManager,
            GooglePlayAgeSignalsResult onCompleteCallback)
    {
        // Checked before any field is written, so a refused request leaves the running request's
        // callback untouched.
        if( isAgeRequestInProgress() )
        {   HLOutput.LogError(
                    LOGGER_TAG,
                    "Cannot start the age retrieval process - another request is already in progress.");
            return false;
        }

        // Both fields are set before the request is issued, so completeAgeRequest finds them
        // whenever the listeners run.
        s_onCompleteCallback = onCompleteCallback;
        s_ageSignalsManager = ageSignalsManager;

        // The access request carries the current Unity activity. On success it continues in
        // onAccessRequestSuccessful, and on failure it goes to onAgeRequestFailed.
        ageSignalsManager.requestAgeSignalsAccess(
                        AgeSignalsAccessRequest.builder()
                                .setActivity(UnityPlayer.currentActivity)
                                .build())
                .addOnSuccessListener(onAccessRequestSuccessful(ageSignalsManager))
                .addOnFailureListener(onAgeRequestFailed());

        return true;
    }
}
