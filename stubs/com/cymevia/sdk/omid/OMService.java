// Stand-in for the ad SDK's (cymevia) Open Measurement service, for a named partner; it measures nothing.
package com.cymevia.sdk.omid;

public class OMService {
    public OMService(String partnerName) {}
}
