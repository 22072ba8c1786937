/*
 * Immutable holder for one row of the age query. Its public final fields are set once by the
 * constructor.
 */
package com.valdelix.hlcompliance;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AmazonAgeVerificationUserData
{
    public final String ResponseStatus;
    public final String UserStatus;
    // Boxed, so a null column stays null and is distinct from an age of 0.
    public final Integer AgeLower;
    public final String UserId;
    public final String MostRecentApprovalDate;

    public AmazonAgeVerificationUserData(
            final String responseStatus,
            final String userStatus,
            final Integer ageLower,
            final String userId,
            final String mostRecentApprovalDate)
    {
        ResponseStatus = responseStatus;
        UserStatus = userStatus;
        AgeLower = ageLower;
        UserId = userId;
        MostRecentApprovalDate = mostRecentApprovalDate;
    }
}
