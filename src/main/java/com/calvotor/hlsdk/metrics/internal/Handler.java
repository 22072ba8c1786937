/*
 * Checks the arguments of the public event-logging calls and registers valid events in the Event
 * object that Data owns. After each successful registration it calls newEventLogged so that the
 * snapshot is saved. User events may not use the reserved internal names; the session start and
 * end methods log those names by switching the reserved-name check off around their own logEvent
 * calls. Touch events are gathered without a snapshot until closeTouchEvents reports success.
 * Failures are logged and recorded through Error.setLastError, and the method returns false.
 */
package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.hlsdk.utilities.EventListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class Handler implements EventListener {
    //
    // Constants
    //
    private final class EventNames {
        /**
         * Indexes into reservedNames, so the two lists must stay in the same order.
         */
        public static final int INITIAL_BOOT = 0;
        public static final int UPDATE = 1;
        public static final int IAP_COMPLETED = 2;
        public static final int SESSION_ENDED = 3;
        public static final int ERROR = 4;
    }

    //
    // Members
    //
    private Data mMetricsData = null;
    private int mFlags = 0;
    /**
     * Set to false only while the internal session events are being logged.
     */
    private boolean mCheckReservedNames = true;
    private Logging.DebugChannel mDebugChannel = null;
    /**
     * Compared ignoring case, so a user event named "SessionEnded" or "ERROR" is rejected.
     */
    String reservedNames[] = {
            "initialboot",
            "update",
            "inapppurchasecompleted", // Log in-app purchase
            "sessionended", // Log session ended
            "error", // Log error
    };

    //
    // Constructor
    //
    public Handler(Data data, int flags, Logging.DebugChannel debugChannel) {
        mMetricsData = data;
        mFlags = flags;
        mDebugChannel = debugChannel;
    }

    //
    // Private methods
    //
    private boolean isEventNameReserved(String eventName) {
        // Parsed as A || B || (C && D). The name counts as not reserved when internal events are
        // disabled, when checking is switched off, or when the install event is disabled and the
        // name is initialboot. For example, with DISABLE_INSTALL_EVENT set, "InitialBoot" is
        // accepted as a user event but "update" is still rejected.
        if(((mFlags & Flags.Internal.DISABLE_INTERNAL_EVENTS) != 0) || !mCheckReservedNames
                || (((mFlags & Metrics.Behaviour.DISABLE_INSTALL_EVENT)) != 0) && reservedNames[0].equalsIgnoreCase(eventName)) {
            return false;
        } else {
            for (String reservedName : reservedNames) {
                if (reservedName.equalsIgnoreCase(eventName)) {
                    return true;
                }
            }
        }

        return false;
    }

    //
    // Public methods
    //
    public boolean closeTouchEvents(String id) {
        Logging.log(mDebugChannel, Logging.Level.DEBUG,
                "Flushing touch events");

        // The snapshot is saved only when Event reports that the touch events for this id were
        // closed.
        if(mMetricsData.getEvents().closeTouchEvents(id, mDebugChannel)) {
            return mMetricsData.newEventLogged();
        } else {
            return false;
        }
    }

    public boolean logError(Throwable exception, boolean fullStackTrace) {
        boolean success = true;

        if(exception == null) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Exception cannot be null");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else {
            StringWriter errors = new StringWriter();
            // The printed stack trace is captured as text; without fullStackTrace only its first
            // line, the exception's own description, is kept.
            exception.printStackTrace(new PrintWriter(errors));
            String errorString = errors.toString();
            if(!fullStackTrace) {
                errorString = errorString.split("\n")[0];
            }

            Map<String, String> params = new HashMap<String, String>();
            // getCanonicalName gives null for anonymous and local classes, so "exp" can hold null.
            params.put("exp", exception.getClass().getCanonicalName());
            params.put("msg", errorString);
            // Registers through Event directly, so the reserved "error" name does not go through
            // isEventNameReserved.
            if(mMetricsData.getEvents().registerEvent(reservedNames[EventNames.ERROR], params, mDebugChannel)) {
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        "\nLogged error '%s'", exception.getClass().getCanonicalName(), exception.toString());

                success = mMetricsData.newEventLogged();
            } else {
                success = false;
            }
        }

        return success;
    }

    public boolean logEvent(String name) {
        boolean success = true;

        // The checks run in order, and only the first failing one logs and sets the error.
        if(name == null || name.length() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Event name is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(isEventNameReserved(name)) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Attempting to log an event using a reserved event name (%s)", name);
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(mMetricsData.getEvents().registerEvent(name, mDebugChannel)) {
            Logging.log(mDebugChannel, Logging.Level.DEBUG,
                    "\nLogged event '%s'", name);

            // The result of the whole call is the result of saving the snapshot.
            success = mMetricsData.newEventLogged();
        } else {
            success = false;
        }

        return success;
    }

    public boolean logEvent(String name, String value) {
        boolean success = true;

        if(name == null || name.length() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Event name is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(value == null || value.length() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Event value is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(isEventNameReserved(name)) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Attempting to log an event using a reserved event name (%s)", name);
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(mMetricsData.getEvents().registerEvent(name, value, mDebugChannel)) {
            Logging.log(mDebugChannel, Logging.Level.DEBUG,
                    "\nLogged event '%s' with value '%s'", name, value);

            success = mMetricsData.newEventLogged();
        } else {
            success = false;
        }

        return success;
    }

    @Override
    public boolean logEvent(String name, Map<String, String> params) {
        boolean success = true;

        if(name == null || name.length() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Event name is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(params == null || params.size() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Param Map is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(isEventNameReserved(name)) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Attempting to log an event using a reserved event name (%s)", name);
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(mMetricsData.getEvents().registerEvent(name, params, mDebugChannel)) {
            Logging.log(mDebugChannel, Logging.Level.DEBUG,
                    "\nLogged event '%s' with the following parameters", name);
            for(Map.Entry<String, String> entry : params.entrySet()) {
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        "%s: %s", entry.getKey(), entry.getValue());
            }
            Logging.log(mDebugChannel, Logging.Level.DEBUG,
                    "   ");

            success = mMetricsData.newEventLogged();
        } else {
            success = false;
        }

        return success;
    }

    public void logInternalSessionEndEvents() {
        if ((mFlags & Flags.Internal.DISABLE_INTERNAL_EVENTS) == 0) {
            // The total play time minus the current session length: for example, 500 and 120 give
            // "380".
            String totalPlayTime = Long.toString(SessionState.totalPlayTime() - SessionState.sessionLength());
            String sessionLength = Long.toString(SessionState.sessionLength());

            Map<String, String> params = new HashMap<String, String>();
            params.put("totalplaytime", totalPlayTime);
            params.put("sessionlength", sessionLength);
            String key = SessionState.identifier();
            // The session key falls back to a fixed label when no identifier is set.
            params.put("sessionkey", (key == null) ? "unknown-session-key" : key);

            // Checking is switched off so that the reserved "sessionended" name passes logEvent's
            // validation, and it is switched back on right after.
            mCheckReservedNames = false;
            logEvent(reservedNames[EventNames.SESSION_ENDED], params);
            mCheckReservedNames = true;
        }
    }

    public void logInternalSessionStartEvents() {
        if((mFlags & Flags.Internal.DISABLE_INTERNAL_EVENTS) == 0) {
            mCheckReservedNames = false;

            boolean initialBootDisabled = ((mFlags & Metrics.Behaviour.DISABLE_INSTALL_EVENT) != 0);
            // A first session logs initialboot (unless disabled) and then update; a later updated
            // session logs only update.
            if (SessionState.initialSession() && !initialBootDisabled) {
                logEvent(reservedNames[EventNames.INITIAL_BOOT]);
            }

            if (SessionState.initialSession() || SessionState.updatedSession()) {
                logEvent(reservedNames[EventNames.UPDATE]);
            }

            mCheckReservedNames = true;
        }
    }

    public boolean logPurchase(String productId, String receipt, String signature) {
        boolean success = true;

        if(productId == null || productId.length() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Product ID is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else if(receipt == null) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "Purchase receipt is is null");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("itemid", productId);
            params.put("transactionid", receipt);
            // The receipt must be non-null but may be empty; a missing signature is sent as an
            // empty string.
            params.put("verification", (signature == null) ? "" : signature);

            if(mMetricsData.getEvents().registerEvent(reservedNames[EventNames.IAP_COMPLETED],
                    params, mDebugChannel)) {
                Logging.log(mDebugChannel, Logging.Level.DEBUG,
                        "\nLogged '%s' purchase with a receipt value of %s",
                        productId, receipt);

                success = mMetricsData.newEventLogged();
            } else {
                success = false;
            }
        }

        return success;
    }

    public boolean logTouchEvent(String id, short x, short y, int radius, int flags) {
        boolean success = true;

        if(id == null || id.length() == 0) {
            Logging.log(mDebugChannel, Logging.Level.ERROR,
                    "ID parameter is null OR empty");
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            success = false;
        } else {
            // No snapshot is saved here; touch events become part of the snapshot only when
            // closeTouchEvents succeeds.
            success = mMetricsData.getEvents().registerTouchEvent(id, x, y, radius, flags, mDebugChannel);
        }

        return success;
    }
}
