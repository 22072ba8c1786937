/*
 * Wraps Google's User Messaging Platform consent SDK for Unity callers and answers consent
 * questions from the IABTCF values kept in the default shared preferences. Unity_CMPInitialise
 * must run first, because it stores the ConsentInformation, build type and listener name that the
 * other methods read from static fields. Unity_CMPRequestConsent, on the UI thread, either opens
 * the privacy options form or requests a consent info update, and that update's callbacks load and
 * show a consent form when needed. Unity receives OnCMPRequestedConsent at once, then the outcome
 * as OnCMPSuccessEvent or OnCMPErrorEvent.
 */
package com.valdelix.hlcompliance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

import java.security.MessageDigest;
import java.util.Arrays;

@SuppressWarnings("unused")
public class ConsentManagementPlatformGoogle
{
    private static ConsentInformation s_consentInformation;
    private static boolean s_isDevelopmentBuild;
    private static String s_listenerName;
    private static int s_debugGeography;

    /**
     * The IABTCF strings hold one '0'/'1' character per purpose, and purpose ids start at 1, so id
     * n is the string's nth character. Both purposes and legitimate interests must pass.
     */
    public static boolean Unity_CMPCanRequestPersonalisedAds(final int[] requiredPurposes, final int[] requiredLegitimateInterests)
    {
        // When the SDK reports that consent is not required, the strings are not read at all.
        if (Unity_CMPGetConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)
        {
            return true;
        }

        // A missing key defaults to "", which hasConsentedToAllPurposesInString treats as no
        // consent. Example: purposes "1101" with required {1, 2, 4} pass, while adding id 3 fails
        // on its '0'.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);
        final String purposeConsentsString = preferences.getString("IABTCF_PurposeConsents", "");
        boolean result = hasConsentedToAllPurposesInString(purposeConsentsString, requiredPurposes);
        if (!result)
        {
            return false;
        }
        final String purposeLegitimateInterestsString = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        result = hasConsentedToAllPurposesInString(purposeLegitimateInterestsString, requiredLegitimateInterests);

        return result;
    }

    /**
     * Works only when Unity_CMPInitialise was given a development build. It resets the SDK's
     * consent information.
     */
    public static void Unity_CMPDebugReset()
    {
        if (!s_isDevelopmentBuild)
        {
            HLOutput.LogError("hlcompliance", "Cannot call reset on Google CMP in a non-development build.");
            return;
        }
        s_consentInformation.reset();
    }

    /**
     * Only stored here. It becomes the debug geography on the next Unity_CMPRequestConsent in a
     * development build.
     */
    public static void Unity_CMPDebugSetLocation(final int debugGeography)
    {
        s_debugGeography = debugGeography;
    }

    /**
     * Needs Unity_CMPInitialise first, since s_consentInformation is null until then. The
     * NOT_REQUIRED checks in this class all go through this method.
     */
    public static int Unity_CMPGetConsentStatus()
    {
        return s_consentInformation.getConsentStatus();
    }

    /**
     * The additional consent string reads "2~1.12~dv.35": only the ids before the second '~' are
     * consented, so "1" and "12" are, and "35" (only disclosed) is not.
     */
    public static boolean Unity_CMPHasSpecificVendorConsent(final String vendorId)
    {
        if (Unity_CMPGetConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)
        {
            return true;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);
        final String googleConsent = preferences.getString("IABTCF_AddtlConsent", "");

        // Ids are matched whole after splitting on '.', so "2" does not match "12". A string that
        // is empty or has no '~' gives one section, and the result is false.
        final String[] sections = googleConsent.split("~");
        return sections.length > 1 && Arrays.asList(sections[1].split("\\.")).contains(vendorId);
    }

    /**
     * @param listenerName      the name of the Unity object that receives
     *                          callbacks from the CMP.
     * @param isDevelopmentBuild whether or not this is a development build.
     */
    public static void Unity_CMPInitialise(
            final String listenerName,
            final boolean isDevelopmentBuild)
    {
        // Calling this again replaces all three stored values, including the listener name that
        // later callbacks use.
        s_consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        s_isDevelopmentBuild = isDevelopmentBuild;
        s_listenerName = listenerName;
    }

    /**
     * Comes from the SDK's canRequestAds, not from the IABTCF strings.
     */
    public static boolean Unity_CMPIsConsentFlowComplete()
    {
        return s_consentInformation.canRequestAds();
    }

    /**
     * @param tagForUnderAgeOfConsent  whether or not the user is tagged as
     *                                 under age for consent.
     * @param openPrivacyOptionsImmediately  whether or not to immediately open
     *                                       the CMP's user interface without
     *                                       going through the consent flow.
     */
    public static void Unity_CMPRequestConsent(
            final boolean tagForUnderAgeOfConsent,
            final boolean openPrivacyOptionsImmediately)
    {
        final Activity activity = UnityPlayer.currentActivity;
        // The body runs on the UI thread, where the SDK's form and update calls are made.
        activity.runOnUiThread(() ->
        {
            if (openPrivacyOptionsImmediately)
            {
                // The privacy options form skips the update request. Its dismissal goes to
                // onConsentFormDismissed, the same as the regular form.
                UserMessagingPlatform.showPrivacyOptionsForm(activity, ConsentManagementPlatformGoogle::onConsentFormDismissed);
                // Sent right after the form is requested, before it is dismissed, so this message
                // marks the start of the flow rather than its result.
                UnityPlayer.UnitySendMessage(s_listenerName, CMPConstants.OnCMPRequestedConsent, "");
                return;
            }

            // Only development builds get debug settings: this device's hashed id as a test device
            // and the geography from Unity_CMPDebugSetLocation. Other builds pass null.
            final ConsentDebugSettings debugSettings = s_isDevelopmentBuild
                    ? new ConsentDebugSettings.Builder(activity)
                            .addTestDeviceHashedId(getDeviceIDHash())
                            .setDebugGeography(s_debugGeography)
                            .build() : null;

            final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                    .build();

            // Success goes to onConsentInfoUpdateSuccess and failure to
            // onConsentInfoUpdateFailure, and these in turn send the success or error message.
            s_consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    ConsentManagementPlatformGoogle::onConsentInfoUpdateSuccess,
                    ConsentManagementPlatformGoogle::onConsentInfoUpdateFailure);

            UnityPlayer.UnitySendMessage(s_listenerName, CMPConstants.OnCMPRequestedConsent, "");
        });
    }

    /**
     * Maps the SDK's form error codes to their names for the log. Any other code reads "UNKNOWN".
     */
    private static String errorCodeToReadableString(final int errorCode)
    {
        switch(errorCode)
        {
            case FormError.ErrorCode.INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case FormError.ErrorCode.INTERNET_ERROR:
                return "INTERNET_ERROR";
            case FormError.ErrorCode.INVALID_OPERATION:
                return "INVALID_OPERATION";
            case FormError.ErrorCode.TIME_OUT:
                return "TIME_OUT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Returns the MD5 of ANDROID_ID as upper-case hex, the value given to addTestDeviceHashedId.
     * Any failure is logged and returns null.
     */
    private static String getDeviceIDHash()
    {
        try
        {
            final String androidID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            final byte[] bytes = digest.digest(androidID.getBytes());
            final StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i)
            {
                // OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last
                // two. Byte 0x0A gives "10a" and then "0a". Byte -1 masks to 0xFF and gives "1ff"
                // and then "ff".
                buffer.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1,3));
            }
            return buffer.toString().toUpperCase();
        }
        catch (final Throwable error)
        {
            HLOutput.LogError("hlcompliance", String.format("Failed to get device ID hash: %s", error.getMessage()));
            return null;
        }
    }

    /**
     * An empty string fails even when no ids are required, while a non-empty string with no ids
     * passes. The loop stops at the first id without consent.
     */
    private static boolean hasConsentedToAllPurposesInString(final String purposes, final int[] ids)
    {
        if (purposes.isEmpty())
        {
            return false;
        }
        boolean result = true;
        for (int i : ids)
        {
            result = result & hasPurposeConsentIndex(purposes, i);
            if (!result)
            {
                break;
            }
        }
        return result;
    }

    private static boolean hasPurposeConsentIndex(final String purposeConsentsString, final int idx)
    {
        // Purpose ids are 1-based; an id outside the string counts as no consent.
        if (idx < 1 || idx > purposeConsentsString.length())
        {
            return false;
        }
        // Example: with "1011", id 2 reads charAt(1), which is '0', so there is no consent.
        return purposeConsentsString.charAt(idx - 1) == '1';
    }

    /**
     * A non-null error goes to sendFormError. Otherwise the resulting status is logged and success
     * is sent, whether or not consent was given.
     */
    private static void onConsentFormDismissed(final FormError formError)
    {
        if (formError != null)
        {
            sendFormError(formError);
            return;
        }
        HLOutput.Log("hlcompliance", String.format("Consent status: %s", s_consentInformation.getConsentStatus()));
        HLOutput.Log("hlcompliance", String.format("Can request ads: %s", s_consentInformation.canRequestAds()));

        UnityPlayer.UnitySendMessage(s_listenerName, CMPConstants.OnCMPSuccessEvent, "");
    }

    private static void onConsentInfoUpdateFailure(final FormError formError)
    {
        sendFormError(formError);
    }

    private static void onConsentInfoUpdateSuccess()
    {
        HLOutput.Log("hlcompliance", "Consent info update request successful.");

        // When consent is not required, no form is loaded and success is sent at once.
        if (s_consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)
        {
            UnityPlayer.UnitySendMessage(s_listenerName, CMPConstants.OnCMPSuccessEvent, "");
            return;
        }

        // The SDK decides whether a form is shown, and its completion goes to
        // onConsentFormDismissed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                UnityPlayer.currentActivity,
                ConsentManagementPlatformGoogle::onConsentFormDismissed);
    }

    /**
     * INTERNET_ERROR is logged as a warning and every other code as an error. Either way, Unity
     * gets the same OnCMPErrorEvent with an empty message.
     */
    private static void sendFormError(final FormError formError)
    {
        final String error = String.format("Error: Code: %s Message: %s",
                errorCodeToReadableString(formError.getErrorCode()), formError.getMessage());
        if (formError.getErrorCode() == FormError.ErrorCode.INTERNET_ERROR)
        {
            HLOutput.LogWarning("hlcompliance", error);
        }
        else
        {
            HLOutput.LogError("hlcompliance", error);
        }

        UnityPlayer.UnitySendMessage(s_listenerName, CMPConstants.OnCMPErrorEvent, "");
    }
}
