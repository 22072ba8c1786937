// Stand-in for the ad SDK's (dorlebex) server configuration: the request parameters and the server's
// addresses, from the SDK's environment settings (TestUtils) or else the brand's own.
package net.dorlebex.server

import android.content.ContentValues
import android.content.Context
import com.cymevia.sdk.SDKContext
import com.cymevia.sdk.server.APIConfiguration
import com.cymevia.sdk.utils.TestUtils
import net.dorlebex.sdk.Dorlebex
import net.dorlebex.sdk.DorlebexConstantDef

internal class DorlebexAPIConfiguration : APIConfiguration() {
    override fun getBasicParameters(context: Context) = ContentValues().apply {
        put("publisher_id", Dorlebex.publisherId)
        put("access_token", Dorlebex.token)
        put("package_id", context.packageName)
        put("sdk_version", DorlebexConstantDef.SDK_VERSION)
        put("extension_type", DorlebexConstantDef.EXTENSION_TYPE)
        put("extension_version", DorlebexConstantDef.EXTENSION_VERSION)
        setSessionIfa(context, this)
    }

    override fun getInitSDKUrl(context: Context) =
        TestUtils.getEnvApiUrl(context, SDKContext.SDKType.dorlebex.envUrl) + "/initsdk"

    override fun getSignalData(context: Context) = getBasicParameters(context)

    override fun getWaterfallParameters(context: Context) = getBasicParameters(context)

    override fun getWaterfallUrl(context: Context) =
        TestUtils.getWaterfallUrl(context, SDKContext.SDKType.dorlebex.waterfallUrl)!!

    override fun getWebViewParameters(context: Context) = getBasicParameters(context)
}
