// Stand-in for the ad SDK's (dorlebex) bid callback: the OpenRTB answer as text, or an error.
package net.dorlebex.rtb;

import net.dorlebex.sdk.DorlebexError;

public interface DorlebexBidCallback {
    void onBidSuccess(String bidResponse);
    void onBidFailure(DorlebexError error);
}
