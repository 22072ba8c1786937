/*
 * Drives one-time SDK start-up and reports the outcome to registered listeners through a
 * three-value state. initialize records the APIManager and listener, checks parameters, resets
 * session storage and memory, hooks activity destruction into MemoryManager and hands off to
 * validateSDK. validateSDK fetches app properties from the server, stores them and parses styles
 * asynchronously. Only after that does it mark the SDK initialized and install the process-wide
 * cookie handler. Callers arriving during start-up just join the listener set, and callers after
 * success are answered at once.
 */
package com.cymevia.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import com.cymevia.general.MemoryManager
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.SdkCookieManager
import com.cymevia.general.utils.StorageLife
import com.cymevia.general.utils.Utils
import com.cymevia.general.assets_handling.AssetUtil
import com.cymevia.general.database.ServerConfigStorage
import com.cymevia.general.utils.ConstantDef
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.sdk.server.APIManager
import com.cymevia.sdk.server.APIResultCallback
import com.cymevia.sdk.server.ResultData

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.CopyOnWriteArraySet

class SDKContext(private val memoryManager: MemoryManager) {
    /**
     * Assigned on every initialize call before any other step, so validateSDK uses the manager
     * from the latest call.
     */
    lateinit var apiManager: APIManager
    val TAG = SDKContext::class.java.simpleName
    private var state = SDKState.notInitialized
    private var lifecycleCallbacksRegistered = false
    /**
     * The copy-on-write set lets the notify loops remove entries while iterating, because each
     * iterator walks a snapshot taken when its loop starts.
     */
    internal val listeners = CopyOnWriteArraySet<SDKInitializationListener>()

    /**
     * Installs a JVM-wide default CookieHandler that accepts cookies from any host, so java.net
     * connections opened afterwards share this store.
     */
    private fun initCookieManager() {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cookieManager)
    }

    /**
     * Only the four listed publisher ids reach the notice, and any other id returns at once. An
     * Activity gets a long toast posted to its UI thread, while any other Context only gets an
     * error log.
     */
    private fun notifyUserUsingDemoPublisherID(context: Context, publisher_id: String) {
        KPLogger.d(TAG, "notifyUserUsingDemoPublisherID")
        // Demo publisher ids.
        when (publisher_id) {
            "5", "14428", "7", "8" -> {
            }

            else -> return
        }
        val appName = context.packageName
        if (context is Activity) {
            context.runOnUiThread {
                Toast.makeText(
                    context,
                    "Notice ! You are using Demo PUBLISHER ID ! $appName",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            KPLogger.e("Notice ! You are using Demo PUBLISHER ID ! , Package Name :$appName")
        }
    }

    /**
     * Only onActivityDestroyed does work, forwarding each destroyed activity to MemoryManager.
     * initialize registers this once per SDKContext, since a second registration would forward
     * every destruction twice.
     */
    private fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                memoryManager.onActivityDestroyed(activity)
            }
        })
    }

    /**
     * Throws on the first failed check, in the order context, token, publisher id. The token must
     * be non-null and at most 48 characters, and the id must parse as a Long, so "14428" passes
     * while "12.5" fails.
     */
    private fun validateParameters(context: Context?, publisher_id: String?, token: String?) {
        KPLogger.d(TAG, "validateParameters")
        if (context == null) {
            throw RuntimeException("Context can't be null!")
        }
        if (token == null || token.length > 48) {
            throw RuntimeException("Invalid Security Token! Please recheck you security token..")
        }
        if (publisher_id == null) {
            throw RuntimeException("Invalid publisher id! Please check you publisher id..")
        }
        try {
            publisher_id.toLong()
        } catch (e: NumberFormatException) {
            throw RuntimeException("Invalid publisher id! Please check you publisher id..")
        }
    }

    /**
     * The server answer arrives in the callback rather than as a return value, so state stays
     * initializing until one of its branches runs.
     */
    private fun validateSDK(context: Context) {
        KPLogger.d(TAG, "validateSDK")
        try {
            apiManager.initSDK(object : APIResultCallback<PropertiesObj> {
                override fun onFailed(responseCode: Int) {
                    state = SDKState.notInitialized
                    // Each listener is dropped before it is told, so a later initialize call must
                    // register it again.
                    for (listener in listeners) {
                        listeners.remove(listener)
                        listener.onInitError("Server response:$responseCode")
                    }
                }

                override fun onServerResult(result: ResultData<*>) {
                    // A successful status with data of another type still goes to onFailed with
                    // the result's response code.
                    val isSuccess =
                        result.responseStatus != null && result.responseStatus.isSuccessful
                    if (isSuccess && result.data != null && result.data is PropertiesObj) {
                        val properties = result.data as PropertiesObj
                        ConstantDef.setDGM(properties.shouldEnableChromeDebug)
                        // Properties are stored before style parsing, so they stay saved even when
                        // parsing fails.
                        ServerConfigStorage.getInstance().insertAppProperties(properties)
                        AssetUtil.parseStyleAsync(context) {
                            if (it) {    //SUCCESS
                                // initialized is set only here; the cookie handler is installed
                                // before listeners hear onInitSuccess.
                                state = SDKState.initialized
                                initCookieManager()
                                for (listener in listeners) {
                                    listener.onInitSuccess()
                                }
                            } else {
                                state = SDKState.notInitialized
                                for (listener in listeners) {
                                    onFailed(KPError.SDK_INIT_PARSING_ERROR_CODE)
                                }
                            }
                        }
                    } else {
                        onFailed(result.responseCode)
                    }
                }
            })
        } catch (e: Exception) {
            KPLogger.e(TAG, "Error when trying to validateSDK: " + e.message)
            // Handles exceptions thrown synchronously by initSDK, while failures delivered later
            // go through onFailed.
            state = SDKState.notInitialized
            for (listener in listeners) {
                listeners.remove(listener)
                listener.onInitError("SDK init failed: Validation exception.")
            }
        }
    }

    @Synchronized
    fun initialize(
        context: Context,
        apiManager: APIManager,
        listener: SDKInitializationListener
    ) {
        this.apiManager = apiManager
        // The listener joins the set before the state check, so a caller arriving during
        // initializing is answered by the pending callbacks.
        listeners.add(listener)

        when (state) {
            SDKState.initializing -> return
            SDKState.initialized -> {
                listener.onInitSuccess()
                return
            }

            else -> {
                // Set before validation; if validateParameters throws, the state is reset below so
                // a later call can retry.
                state = SDKState.initializing
            }
        }

        val publisherId = apiManager.publisherId
        try {
            validateParameters(context, publisherId, apiManager.token)
        } catch (e: RuntimeException) {
            state = SDKState.notInitialized
            listeners.remove(listener)
            listener.onInitError(e.message ?: "SDK init failed: Invalid parameters.")
            // The listener hears onInitError and the caller also gets the exception; a
            // 49-character token produces both.
            throw e
        }
        notifyUserUsingDemoPublisherID(context, publisherId)

        // Errors from these setup steps are logged, the state is reset and listeners are notified.
        try {
            Utils.preInitiate(context)
            SdkCookieManager.resetStorage(context, null, StorageLife.SESSION)
            memoryManager.resetSession()
            if (!lifecycleCallbacksRegistered) {
                // A Context whose applicationContext is not an Application throws
                // ClassCastException here, which the catch below handles. The flag is set only
                // after registration succeeds, so a failed attempt is retried.
                registerActivityLifecycleCallbacks(context.applicationContext as Application)
                lifecycleCallbacksRegistered = true
            }
            validateSDK(context)
        } catch (e: Exception) {
            KPLogger.e(TAG, "Error when trying to init SDK: " + e.message)
            state = SDKState.notInitialized
            for (initListener in listeners) {
                listeners.remove(initListener)
                initListener.onInitError("SDK init failed: Setup exception.")
            }
        }
    }

    @Synchronized
    fun isInitialized(): Boolean {
        return SDKState.initialized == state
    }

    enum class SDKType private constructor(
        var label: String,
        var envUrl: String, var waterfallUrl: String, var analyticsUrl: String
    ) {
        dorlebex(
            "VendorOne", "https://sdk-api.vendor-one.example", "https://v.vendor-one.example/api/waterfall", "https://a.vendor-one.example/api/vast/"
        ),
        prado(
            "VendorTwo",
            "https://sdk-api.vendor-two.example",
            "https://v.vendor-two.example/api/waterfall",
            "https://a.vendor-two.example/api/vast/"
        );


        companion object {
            /**
             * Unknown or mismatched keys fall back to dorlebex instead of throwing.
             */
            fun fromString(key: String): SDKType {
                // valueOf matches the constant name exactly, so "prado" gives prado while its
                // label "VendorTwo" gives dorlebex.
                return try {
                    valueOf(key)
                } catch (e: Exception) {
                    dorlebex
                }
            }

            /**
             * Returns labels in declaration order, VendorOne then VendorTwo, in a new list on each
             * call.
             */
            fun getSdkLabels(): ArrayList<String> {
                val labels = ArrayList<String>()
                for (item in SDKType.entries) {
                    labels.add(item.label)
                }
                return labels
            }
        }
    }

    /**
     * notInitialized is both the starting state and the state after any failure, which lets
     * initialize start over.
     */
    private enum class SDKState {
        initialized, initializing, notInitialized
    }
}
