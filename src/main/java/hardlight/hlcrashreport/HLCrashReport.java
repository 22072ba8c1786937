package hardlight.hlcrashreport;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hardlight.hlcore.ActivityModuleBase;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.ILogListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * hardlight crash report
 *
 * Native android crash report implementation (optimised for Unity)
 * 
 */

public final class HLCrashReport extends ActivityModuleBase implements ILogListener {
    // Public Constants
    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_INT = 0;

    /**
     * Captures class, method with its argument list, then optional file name and line number from
     * a trailing "(at path/File.ext:N)".
     */
    private static final Pattern REGEX_PATTERN = Pattern.compile("^(?:\\s*)([^:]+):([^(]+\\(.*?\\))(?:\\s*\\(at\\s+(?:[A-Za-z]:)?(?:.+[\\\\/]+)([^()\\s:]+\\.[A-Za-z0-9._-]+)(?::(\\d+))?\\))?\\s*$");
    /**
     * These frames belong to the logging path itself and are trimmed so reports start at the
     * caller.
     */
    private static final Set<String> s_classAndMethodNamesToTrimAtStackTraceStart = new HashSet<String>(Arrays.asList(
            "hardlight.hlcrashreport.HLCrashReport.LogError",
            "hardlight.hlcore.HLOutput.LogError"));

    // Private types
    private static HLCrashReport s_instance = null;

    private static boolean s_isLogListenerRegistered = false;

    // Public methods
    public static void Unity_CustomBoolKey(String key, boolean val) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, val);
    }

    public static void Unity_CustomFloatKey(String key, float val) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, val);
    }

    public static void Unity_CustomIntKey(String key, int val) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, val);
    }

    public static void Unity_CustomStringKey(String key, String val) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, val);
    }

    public static void Unity_GenerateTestCrashReport() {
        HLOutput.Log(HLCrashReportTokenMap.CRASHREPORT_LOG_TAG, "Generating Test Crash");
        // The null dereference runs on the UI thread so it crashes the app rather than a
        // background thread.
        s_instance.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Integer nullInt = null;
                nullInt.byteValue();
            }
        });
    }

    public static void Unity_LogError(final String errorMessage, final String stackTrace) {
        // A null trace sends nothing at all, even if a message is given.
        if (null == stackTrace) {
            return;
        }

        // Re-assemble a stack trace from the Unity stack trace string

        String[] stackTraceLines = stackTrace.split("\n");

        // Allocate memory of the size we expect the stack trace to be
        final StackTraceElement[] stackTraceElements = new StackTraceElement[stackTraceLines.length];

        // Iterate through each line of the stackTrace object
        for (int i = 0; i < stackTraceLines.length; ++i) {
            final String stackTraceLine = stackTraceLines[i];

            // Skipped lines leave null entries in the array passed to setStackTrace.
            if (null == stackTraceLine) {
                continue;
            }

            // Match against it to find each segment
            final Matcher matcher = REGEX_PATTERN.matcher(stackTraceLine);

            // Reconstruct a stack trace element from the matched line
            if (matcher.matches()) {
                // $1 - package, namespace and class
                // $2 - Method name
                // $3 - File name
                // $4 - Line number

                final String packageNamespaceClassString = matcher.group(1);
                final String methodNameString = matcher.group(2);

                // Extract the information from the line.
                String fileName = EMPTY_STRING;
                if (null != matcher.group(3)) {
                    fileName = matcher.group(3);
                }

                int lineNumber = DEFAULT_INT;
                if (null != matcher.group(4)) {
                    // The regex only allows digits here, but a very long number can still overflow
                    // parseInt and throw.
                    lineNumber = Integer.parseInt(matcher.group(4));
                }

                // Create a new StackTraceElement, and place it into the stack trace
                stackTraceElements[i] = new StackTraceElement(packageNamespaceClassString, methodNameString, fileName, lineNumber);
            } else {
                // Line doesn't match the pre-defined pattern, just construct a StackTraceElement instance out of it.
                StackTraceElement element = new StackTraceElement(stackTraceLine, "", "", 0);
                // An unmatched line is kept whole as the class name, so no trace line is lost.
                stackTraceElements[i] = element;
            }
        }

        String message = errorMessage;
        if (null == message) {
            // If msg is null, replace it with an empty String
            message = EMPTY_STRING;
        }

        final Throwable exception = new Throwable(message);
        exception.setStackTrace(stackTraceElements);
        LogErrorWithCrashlytics(exception);
    }

    public static void Unity_SetAppKey(String appKey) {
        // Intentionally empty
    }

    public static void Unity_SetUserID(String userID) {
        if (null == userID || userID.isEmpty()) {
            return;
        }

        FirebaseCrashlytics.getInstance().setUserId(userID);
    }

    public static void Unity_StartService() {
        // The flag prevents registering the same listener twice; s_instance must already be set by
        // onCreate.
        if (!s_isLogListenerRegistered) {
            s_isLogListenerRegistered = true;
            HLOutput.RegisterLogListener(s_instance);
        }
    }

    public static void Unity_StopService() {
        if (s_isLogListenerRegistered) {
            s_isLogListenerRegistered = false;
            HLOutput.UnregisterLogListener(s_instance);
        }
    }

    private static void LogErrorWithCrashlytics(final Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void Unity_Breadcrumb(String breadcrumb) {
        FirebaseCrashlytics.getInstance().log(breadcrumb);
    }

    // ILogListener interface
    @Override
    public void LogError(final String tag, final String msg, final Throwable throwable) {
        // A supplied throwable is sent unchanged, with no trimming.
        if (throwable != null) {
            LogErrorWithCrashlytics(throwable);
            return;
        }

        // Add some basic information for easier debugging.
        final Throwable throwableBasic = new Throwable(msg);

        StackTraceElement[] stackTraceElements = throwableBasic.getStackTrace();
        if (stackTraceElements.length > 0) {
            // From the beginning, find the first element that is not in s_classAndMethodNamesToTrimAtStackTraceStart.
            // Note 1: stackTraceElements are already ordered. The first element is the most recent methods call.
            // Note 2: stackTraceElements.length should be > 1 due to a) s_classAndMethodNamesToTrimAtStackTraceStart b) the
            // code that initiated the error.

            int trimmAtLowerIndex = 0;

            for (int i = 0; i < stackTraceElements.length; ++i) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                String key = stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName();
                if (!s_classAndMethodNamesToTrimAtStackTraceStart.contains(key)) {
                    trimmAtLowerIndex = i;
                    break;
                }
            }

            // The end bound keeps the last frame; if every frame is a logging frame, the index
            // stays 0 and the trace is trimmed from the start.
            if (trimmAtLowerIndex < stackTraceElements.length) {
                throwableBasic.setStackTrace(Arrays.copyOfRange(stackTraceElements, trimmAtLowerIndex, stackTraceElements.length));
            }
        }
        LogErrorWithCrashlytics(throwableBasic);
    }

    // Native methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;
    }
}
