/*
 * Picks where metrics are sent: when AWS state is available, one of two names built with the
 * HiddenString builder, chosen by useTestLocation; otherwise a URL.
 */
package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;

import com.calvotor.hlsdk.aws.Authentication;
import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.utilities.HiddenString;

public class Locations {
    public static String location(boolean useTestLocation) {
        String hlsdkMetricsLocation;

        // The unbraced nested if/else pairs each inner else with its own inner if, so each outer
        // branch makes its own test or non-test choice.
        if(State.awsAvailable())
            if(useTestLocation)
                hlsdkMetricsLocation = new HiddenString().d().e().v().dash().m().e().t().r().i().c().s().dash().k().i().n().e().s().i().s().fin();
            else
                hlsdkMetricsLocation = new HiddenString().p().r().o().d().dash().m().e().t().r().i().c().s().dash().k().i().n().e().s().i().s().fin();
        else
            if(useTestLocation)
                hlsdkMetricsLocation = "https://sdk.example/metrics-k.php";
            else
                hlsdkMetricsLocation = "https://sdk.example/metrics-k.php";

        return hlsdkMetricsLocation;
    }

    public static String prepareLocation(boolean useTestLocation, Context context){
        // Default authentication is prepared for the same test or non-test choice before the
        // location is resolved.
        Authentication.prepareDefaultAuthentication(useTestLocation, context);
        String location = location(useTestLocation);
        return location;
    }
}
