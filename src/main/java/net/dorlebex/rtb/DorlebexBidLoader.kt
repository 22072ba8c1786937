package net.dorlebex.rtb

import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.rtb.KPBidLoader
import com.cymevia.sdk.rtb.KPBidManager

import kotlin.LazyThreadSafetyMode

import net.dorlebex.sdk.Dorlebex

/**
 * Reads Dorlebex.apiManager when the instance is first built, so touching instance before
 * Dorlebex.initialize throws on the uninitialized lateinit.
 */
class DorlebexBidLoader private constructor() : KPBidLoader(Dorlebex.apiManager) {

    companion object {
        val instance: DorlebexBidLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DorlebexBidLoader() }
    }

    /**
     * Makes every bid from this loader a DorlebexBid.
     */
    override fun getNewBidInstance(bidManager: KPBidManager): KPBid {
        return DorlebexBid(bidManager)
    }
}
