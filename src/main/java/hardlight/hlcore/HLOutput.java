/*
 * Static logging front end. Debug, warning and error output reaches logcat only after
 * SetDevelopmentBuild(true). Errors are also passed to every registered ILogListener whatever that
 * flag says. Listeners live in a list that rejects null and duplicates with a warning.
 */
package hardlight.hlcore;

import android.util.Log;

import java.util.ArrayList;

public final class HLOutput
{
	// Private data
	private static boolean s_isDevelopmentBuild = false;
	private static ArrayList<ILogListener> s_logListeners = new ArrayList<ILogListener>();

	private static final String Tag = "Unity";

	// Public methods
	public static void ForceException(final String error) {
		if(s_isDevelopmentBuild) {
			// Outside development builds this returns without throwing.
			throw new RuntimeException("Forced exception - " + error);
		}
	}

	public static void Log(final String msg) {
		Log(Tag, msg);
	}

	public static void Log(final String tag, final String msg) {
		if(!s_isDevelopmentBuild) { return; }

		Log.d(tag, msg);
	}

	public static void LogError(final String msg) {
		LogError(Tag, msg);
	}

	public static void LogError(final String tag, final String msg) {
		LogError(tag, msg, null);
	}

	public static void LogError(final String tag, final String msg, final Throwable throwable) {
		// Log to IDE
		if (s_isDevelopmentBuild) {
            Log.e(tag, msg, throwable);
		}

		// Log to depended-on modules
		final int numListeners = s_logListeners.size();
		for (int i = 0; i < numListeners; ++i) {
			s_logListeners.get(i).LogError(tag, msg, throwable);
		}
	}

	public static void LogWarning(final String msg) {
		LogWarning(Tag, msg);
	}

	public static void LogWarning(final String tag, final String msg) {
		if(!s_isDevelopmentBuild) { return; }

		Log.w(tag, msg);
	}

	public static void PrintStackTrace(final String tag) {
		if(s_isDevelopmentBuild) {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			// Each frame goes through Log, so nothing is printed outside development builds. The
			// first frames belong to the stack-capture calls themselves.
			Log(tag, "Begin stack trace..");
			for(int elem = 0; elem < elements.length; ++elem) {
				Log(tag, elements[elem].toString());
			}
		}
	}

	public static void RegisterLogListener(final ILogListener listener) {
		if (listener == null) {
			LogWarning("Log listener is null.");
			return;
		}
		// contains compares with equals, so a listener equal to one already registered counts as a
		// duplicate.
		if (s_logListeners.contains(listener)) {
			LogWarning(String.format("Log listener %s is already registered.", listener.getClass().getName()));
			return;
		}
		s_logListeners.add(listener);
	}

	public static void SetDevelopmentBuild(boolean isDevelopment) {
		HLOutput.s_isDevelopmentBuild = isDevelopment;
	}

	public static void TestNativeLogError() {
		// Sends a fixed message down the full error path, so that logcat output and listeners can
		// be checked.
		LogError("Test Native LogError");
	}

	public static void UnregisterLogListener(final ILogListener listener) {
		if (listener == null) {
			LogWarning("Log listener is null.");
			return;
		}
		if (!s_logListeners.contains(listener)) {
			LogWarning(String.format("Log listener %s is not registered.", listener.getClass().getName()));
			return;
		}
		// Because duplicates are rejected, at most one entry matches and gets removed.
		s_logListeners.remove(listener);
	}
}
