/*
 * Defines the one callback an age request reports through: an error code plus a status, a
 * significant-change status and an age.
 */
package com.valdelix.hlcompliance;

/**
 * The callback data for async requests to get the age signals
 * <ul>
 *     <li>On success <code>errorCode</code> will be 0</li>
 *     <li>On failure <code>errorCode</code> is the error code of the <code>AgeSignalsException</code></li>
 *     <li>An <code>errorCode</code> of -100 indicates an unexpected error outside of what's expected from asking for the age signals.</li>
 * </ul>
 * <p>
 *  The other values are only set on success.
 */
public interface GooglePlayAgeSignalsResult
{
    /**
     * status holds the access status 0, 2 or 3, or 1 after a completed age check; age is the lower
     * bound of the returned range.
     */
    void onComplete(
            int errorCode,
            int status,
            int significantChangeStatus,
            int age);
}
