package com.calvotor.hlsdk.receipts;

import android.content.Context;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.receipts.internal.Locations;
import com.calvotor.hlsdk.receipts.internal.Session;
import com.calvotor.hlsdk.receipts.internal.Verification;

import java.util.Map;

/**
 * The main entrance to the receipts system.
 */
public final class Receipts
{

    //-----------------------------------------------------------------------
    // Inner classes
    //-----------------------------------------------------------------------

    /**
     * Defines an abstract class that can be implemented and thus used to pass the validation results of zero or more queued purchases passed into the queueVerificationRequest API.
     */
    public abstract static class Results
    {

        /**
         * Notifies the caller when a verification request has been successfully processed.
         *
         * @param productIdentifier the client-defined product identifier (i.e. SKU) associated with the purchased item
         * @param purchaseToken the client-defined purchase identifier (i.e. Google Play purchase token)
         * @param customData custom client-defined key/value pairs (as provided to the original verification request)
         * @param status whether the verification status was valid, invalid, or unverified
         * @param statusMessage an optional message associated with the verification status
         */
        public abstract void onVerificationComplete(String productIdentifier, String purchaseToken, Map<String, Object> customData, VerificationStatus status, String statusMessage);

    } // End of Results class.

    /**
     * Defines custom behaviour flags that can be used to modify how the SDK operates internally.
     */
    public final class Behaviour
    {

        /**
         * Default behaviour.
         */
        public static final int NONE = (0 << 0);

        /**
         * Disables all console-based logging.
         */
        public static final int DISABLE_LOGGING = (1 << 0);

        /**
         * Enable development mode.
         */
        public static final int DEVELOPMENT = (1 << 1);

        /**
         * Enable all pending verification requests to be approved, thereby causing the associated content to be provisioned.
         */
        public static final int APPROVE_ALL_VERIFICATION_REQUESTS = (1 << 2);

    } // End of Behaviour class.

    /**
     * Possible verification status a queued purchase can have.
     */
    public enum VerificationStatus
    {

        /**
         * The verification confirmed the transaction is invalid.
         */
        INVALID,

        /**
         * The verification confirmed the transaction is valid.
         */
        VALID,

        /**
         * The verification returned inconclusive results (could not verify against the store or other issues).
         */
        UNVERIFIED;

    } // End of VerificationStatus enum.

    //-----------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------

    private static int sBehaviourFlags = Behaviour.NONE;

    /**
     * The debugging channel to use for logging.
     */
    private static Logging.DebugChannel sDebugChannel = null;

    /**
     * The session that tracks live verification requests.
     */
    private static Session sSession = null;

    /**
     * The receipt verification handler for the entitlement system.
     */
    private static Verification sVerification = null;

    //-----------------------------------------------------------------------
    // Functions
    //-----------------------------------------------------------------------

    /**
     * Sets whether all pending verification requests are approved, thereby allowing associated content to be provisioned prior to the verification completing.
     *
     * @param approveQueuedPurchases whether all pending verification requests are to be approved
     * @return {@code false} on any failure; {@code true} otherwise
     */
    public static boolean approveAllVerificationRequests(boolean approveQueuedPurchases)
    {

        // A non-null sVerification is the marker that init succeeded; every public call except
        // init checks it first.
        if (sVerification == null)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.approveAllVerificationRequests - System has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }

        // The return value and any error state come from the handler itself.
        return sVerification.approveAllVerificationRequests(approveQueuedPurchases);

    } // End of approveAllVerificationRequests() method.

    /**
     * Initialise the library with default behaviour.
     *
     * @return {@code true} if successful; {@code false} otherwise
     */
    public static boolean init()
    {
        return init(Behaviour.NONE);
    }

    /**
     * Initialise the library with the behaviour specified. This should only be done once and prior to other API functions being called.
     *
     * @param behaviour initialization attributes previously combined with one or more {@code Behaviour}-prefixed constants
     * @return {@code true} if successful; {@code false} otherwise
     */
    public static boolean init(int behaviour)
    {

        // Try to yield a valid Context from the system using the Properties class; otherwise, bail out.
        // Also, make sure to check whether we have already been initialized.
        final Context context = Properties.context();
        // Without a Context nothing is set up, not even the log channel, and the error is
        // NOT_REGISTERED rather than NOT_INITIALISED.
        if (context == null)
        {
            Error.setLastError(Error.Type.NOT_REGISTERED);
            return false;
        }

        // Open up the debugging channel if not already running, which allows console logging to be sent.
        if (sDebugChannel == null)
        {
            // Logging is on unless the DISABLE_LOGGING bit is set.
            final boolean enableLogs = (behaviour & Behaviour.DISABLE_LOGGING) == 0;
            // Bit 0x800 is not one of the Behaviour constants; it is passed to createLogChannel as
            // its debug flag.
            final boolean isDebug = (behaviour & 0x800) != 0;
            // The channel is created before the already-initialised check, so a repeated init
            // keeps the first channel and ignores the new logging bits.
            sDebugChannel = Logging.createLogChannel(context, "HLS Receipts", enableLogs, isDebug);
        }

        // Initialized already?
        if (sVerification != null)
        {
            // A second init leaves the existing handler, session and stored flags untouched.
            Logging.log(sDebugChannel, Logging.Level.WARNING, "Receipts.init - Receipts system is already initialised");
            Error.setLastError(Error.Type.ALREADY_INITIALISED);
            return false;
        }

        // Store the behaviour flags and resolve the verification location from them.
        sBehaviourFlags = behaviour;
        // The verification location is derived from the full flag set, so DEVELOPMENT and other
        // bits can change where requests go.
        final String verificationLocation = Locations.location(sBehaviourFlags);

        // Instantiate the verification handler and session.
        sVerification = new Verification(sDebugChannel, verificationLocation, sBehaviourFlags);
        // The handler and session are always assigned together, which shutdown relies on when it
        // closes the session.
        sSession = new Session();

        // Indicate we have been successfully initialized.
        Logging.log(sDebugChannel, Logging.Level.DEBUG, "Receipts library initialised.  Version %s with bundle number %d", "3.2.13", 1612221558);

        return true;

    } // End of init() method.

    /**
     * Verify the queued purchases.
     *
     * @param results required instance to be notified about the results of the queued purchase validation
     * @return {@code false} if there are no pending requests or the processing immediately fails; {@code true} otherwise
     */
    public static boolean processVerificationRequests(Results results)
    {

        // Checks run in a fixed order: initialised, then in session, then valid arguments, then
        // keys. The error code reflects the first check that fails.
        if (sVerification == null)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.processVerificationRequests - System has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }

        // Make sure that the caller have successfully started up a valid session.
        final String identifier = SessionState.identifier();
        // A null session identifier means no session is active; requests are refused until one
        // exists.
        if (identifier == null)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.processVerificationRequests - Cannot process requests outside of a valid session");
            Error.setLastError(Error.Type.NOT_IN_SESSION);
            return false;
        }

        if (results == null)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.processVerificationRequests - Unable to verify a purchase without a valid verification callback");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        // Verify the requests.
        if (KeysListener.currentKeys() != null)
        {
            // The key identifiers must be present; otherwise NO_IDENTIFIERS is set and nothing is
            // processed.
            return sVerification.processVerificationRequests(results);
        }

        Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.processVerificationRequests - Unable to verify a purchase without the Key Identifiers");
        Error.setLastError(Error.Type.NO_IDENTIFIERS);
        return false;

    } // End of processVerificationRequests() method.

    /**
     * Queues the provided in-app purchase data for verification with HLS.
     *
     * @param productIdentifier the client-defined product identifier (i.e. SKU) associated with the purchased item
     * @param base64encodedPurchaseData the Base64 encoded data for the purchase being made (as obtained from the in-app billing purchase)
     * @param base64encodedPurchaseSignature the Base64 encoded signature for the purchase data being verified (as obtained from the in-app billing purchase)
     * @param customData optional custom client-defined key/value pairs provided in the callbacks
     * @param receiptFields optional custom key/value pairs to include in the receipt
     * @return {@code false} on any failure; {@code true} otherwise
     */
    public static boolean queueVerificationRequest(String productIdentifier, String base64encodedPurchaseData,
                                                   String base64encodedPurchaseSignature, Map<String, Object> customData, Map<String, String> receiptFields)
    {

        // Make sure that the system has been initialized.
        if (sVerification == null)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.queueVerificationRequest - System has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }

        // Make sure that the caller have successfully started up a valid session.
        final String identifier = SessionState.identifier();
        if (identifier == null)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.queueVerificationRequest - Cannot queue a request outside of a valid session");
            Error.setLastError(Error.Type.NOT_IN_SESSION);
            return false;
        }

        // Validate all of the parameters that have been passed in.
        if (productIdentifier == null || productIdentifier.length() == 0)
        {
            // Null and empty strings are both rejected. The two Base64 arguments are only checked
            // for presence here, not decoded.
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.queueVerificationRequest - Unable to verify a purchase without valid product ID");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        if (base64encodedPurchaseData == null || base64encodedPurchaseData.length() == 0)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.queueVerificationRequest - Unable to verify a purchase without valid data");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        if (base64encodedPurchaseSignature == null || base64encodedPurchaseSignature.length() == 0)
        {
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.queueVerificationRequest - Unable to verify a purchase without a valid signature");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        // Process the action.
        return sVerification.queueVerificationRequest(productIdentifier, base64encodedPurchaseData, base64encodedPurchaseSignature, customData, receiptFields);

    } // End of queueVerificationRequest() method.

    /**
     * Performs a shutdown of the library, leaving no residual systems resident in memory.
     *
     * @return whether or not the system successfully unloaded
     */
    public static boolean shutdown()
    {

        // Make sure to have been initialized.
        final Context context = Properties.context();
        // A missing Context fails shutdown with NOT_REGISTERED even if the system is initialised.
        if (context == null)
        {
            Error.setLastError(Error.Type.NOT_REGISTERED);
            return false;
        }

        // Because init sets sVerification and sSession together, sSession is non-null whenever
        // this branch runs.
        if (sVerification != null)
        {
            // End the active session.
            sSession.close();

            // Deregister any current SDK handlers.
            sVerification = null;
            sSession = null;

            // Close our shared debug channel.
            final boolean clearPreviousLogs = (sBehaviourFlags & 0x400) != 0;
            // Bit 0x400 of the flags stored at init is passed to closeLogChannel as
            // clearPreviousLogs.
            Logging.closeLogChannel(context, sDebugChannel, clearPreviousLogs);
            // The channel is reset so a later init opens a fresh one with its own flags.
            sDebugChannel = null;

            return true;
        }
        else
        {
            // If init never created a channel, sDebugChannel may still be null when this is
            // logged.
            Logging.log(sDebugChannel, Logging.Level.ERROR, "Receipts.shutdown - System has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
        }

        return false;

    } // End of shutdown() method.

} // End of Receipts class.
