// Stand-in for the ad SDK's (dorlebex) Open Measurement service.
package net.dorlebex.omid

import com.cymevia.sdk.omid.OMService
import net.dorlebex.sdk.DorlebexConstantDef

class DorlebexOMService private constructor() : OMService(DorlebexConstantDef.OM_PARTNER_NAME) {
    companion object {
        val instance: DorlebexOMService by lazy { DorlebexOMService() }
    }
}
