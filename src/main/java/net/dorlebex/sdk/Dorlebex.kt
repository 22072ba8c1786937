/*
 * Keeps SDK-wide state in a companion object: the publisher id, token, an APIManager and an
 * SDKContext built with a DorlebexMemoryManager. initialize must run before apiManager,
 * publisherId or token is read, since all three are lateinit and throw until set. It stores the
 * credentials, builds the APIManager from the application context, then hands that manager to
 * sdkContext.initialize, whose result reaches the caller's listener. isInitialized reports the
 * SDKContext's state, and setExtension writes into DorlebexConstantDef.
 */
package net.dorlebex.sdk

import android.content.Context

import com.cymevia.sdk.SDKContext
import com.cymevia.sdk.SDKInitializationListener
import com.cymevia.sdk.server.APIConfiguration
import com.cymevia.sdk.server.APIManager

import net.dorlebex.server.DorlebexAPIConfiguration

class Dorlebex {

    companion object {
        private val TAG = Dorlebex::class.java.simpleName
        val SDKVersion: String
            @JvmStatic get() = DorlebexConstantDef.SDK_VERSION
        // Init vars
        lateinit var publisherId: String
            private set

        lateinit var token: String
            private set
        // SDKContext related vars
        private val sdkContext: SDKContext = SDKContext(DorlebexMemoryManager())
        lateinit var apiManager : APIManager
            private set
        @JvmStatic
        @Synchronized
        fun initialize(context: Context, publisherId : String, token : String, listener: DorlebexInitializationListener) {
            this@Companion.publisherId = publisherId
            this@Companion.token = token
            val contextApplication: Context = context.applicationContext
            val adsConfiguration: APIConfiguration = DorlebexAPIConfiguration()
            // Each call replaces the manager, but DorlebexBidLoader's lazy instance keeps the one
            // it read when first built.
            apiManager = APIManager(contextApplication, adsConfiguration, publisherId, token)
            sdkContext.initialize(context, apiManager,object : SDKInitializationListener {
                override fun onInitError(error: String) {
                    // Every init error string is wrapped with the fixed code 1000.
                    listener.onInitError(DorlebexError(1000, error))
                }

                override fun onInitSuccess() {
                    listener.onInitSuccess()
                }
            })
        }

        @JvmStatic
        @Synchronized
        fun isInitialized() :  Boolean {
            return sdkContext.isInitialized()
        }

        @JvmStatic
        fun setExtension(extensionType: String, extensionVersion: String) {
            // Non-Unity extension types get an "android_" prefix
            DorlebexConstantDef.EXTENSION_TYPE =
                if (extensionType != "unity") ("android_" + extensionType) else extensionType
            DorlebexConstantDef.EXTENSION_VERSION = extensionVersion
        }
    }
}
