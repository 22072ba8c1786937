/*
 * Gives SDKContext a MemoryManager whose session reset clears the interstitial, rewarded and bid
 * loader singletons; activity destruction does nothing. Reading the rewarded and bid loader
 * instances builds them on first use.
 */
package net.dorlebex.sdk

import android.app.Activity

import com.cymevia.general.MemoryManager

import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAdLoader
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAdLoader
import net.dorlebex.rtb.DorlebexBidLoader

class DorlebexMemoryManager : MemoryManager {
    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun resetSession() {
        DorlebexInterstitialAdLoader.instance.resetSession()
        DorlebexRewardedAdLoader.instance.resetSession()
        DorlebexBidLoader.instance.resetSession()
    }
}
