/*
 * Callback that AmazonAgeVerification calls once for each accepted request, from a background
 * thread, with every value as text, ageLower included.
 */
package com.valdelix.hlcompliance;

public interface AmazonAgeVerificationResult
{
    void onComplete(
        String responseStatus,
        String userStatus,
        String ageLower,
        String userId,
        String mostRecentApprovalDate
    );
}
