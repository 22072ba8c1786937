/*
 * A KPBid subclass, built from a bid manager or a bid response string.
 */
package net.dorlebex.rtb

import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.rtb.KPBidManager

class DorlebexBid : KPBid {
    constructor(kpBidManager: KPBidManager) : super(kpBidManager)
    constructor(bidResponseStr: String) : super(bidResponseStr)
}
