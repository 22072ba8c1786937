// Stand-in for ironSource's older mediation SDK (an ad service, not served): its adapter errors.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
    public static IronSourceError buildLoadFailedError(String message) { return new IronSourceError(510, "Load failed - " + message); }

    public static IronSourceError buildShowFailedError(String adUnit, String message) { return new IronSourceError(509, adUnit + " Show Fail - " + message); }

    public static IronSourceError buildInitFailedError(String message, String adUnit) { return new IronSourceError(508, adUnit + " Init Fail - " + message); }
}
