/*
 * Fixed string keys that AmazonAgeVerification passes to Cursor.getColumnIndex to find each value
 * in the first row of the age query.
 */
package com.valdelix.hlcompliance;

/**
 * Names of the columns in the age verification query results.
 */
public final class AmazonAgeVerificationUserDataResponse
{
    public static final String COLUMN_RESPONSE_STATUS = "responseStatus";
    public static final String COLUMN_USER_STATUS = "userStatus";
    public static final String COLUMN_AGE_LOWER = "ageLower";
    public static final String COLUMN_AGE_UPPER = "ageUpper";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate";
}
