/*
 * Receives every error sent through HLOutput.LogError; the throwable may be null.
 */
package hardlight.hlcore;

public interface ILogListener {
	void LogError(final String tag, final String msg, final Throwable throwable);
}
