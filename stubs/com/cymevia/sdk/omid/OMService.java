// Stand-in for the ad SDK's (cymevia) Open Measurement service: names the measurement partner.
package com.cymevia.sdk.omid;

public class OMService {
    private final String partnerName;

    public OMService(String partnerName) { this.partnerName = partnerName; }

    public String getPartnerName() { return partnerName; }
}
