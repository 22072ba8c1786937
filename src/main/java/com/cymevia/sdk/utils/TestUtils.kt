/*
 * Keeps the SDK's test-environment choices in one private SharedPreferences file: the SDK type,
 * the API URL, the base waterfall URL, a test waterfall template, an override waterfall URL and an
 * RTB test-mode flag. setEnvironment stores the SDK type and then the three URLs taken from one
 * Environments entry's dorlebex or prado set. setCampaignIds later reads that stored test template
 * and writes an override URL built from it, so it depends on setEnvironment having run, or else
 * falls back to the production template. Each setter calls commit, so the value is written before
 * the call returns, and each getter returns the caller's default for a key never written.
 */
package com.cymevia.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.SDKContext

object TestUtils {

    private val API_URL_KEY = "API_URL_KEY"
    private val WATERFALL_URL_KEY = "WATERFALL_URL_KEY"
    private val MULTI_ENV_PREFS = "MULTI_ENV_SHARED_PREFS_NAME"
    private val OVERRIDE_WATERFALL_URL_KEY = "OVERRIDE_WATERFALL_URL_KEY"
    private val TEST_WATERFALL_URL_KEY = "TEST_WATERFALL_URL_KEY"
    /**
     * Each testWaterfallUrl below embeds this token, and setCampaignIds replaces it with the offer
     * IDs, so both sides rely on this one constant.
     */
    private val OFFER_IDS_PLACEHOLDER = "{offer_id_placeholder}"
    private val RTB_TEST_MODE_KEY = "RTB_TEST_MODE_KEY"
    private val SDK_TYPE_KEY = "SDK_TYPE_KEY"

    /**
     * Each entry holds a display label and two URL sets, one per SDK type; getEnvUrlBySdkType and
     * setEnvironment pick which set applies.
     */
    enum class Environments constructor(var label: String,
                                        var dorlebexUrls: EnvironmentUrls,
                                        var pradoUrls: EnvironmentUrls) {

        /**
         * Unlike the other entries, production takes its API and waterfall URLs from the SDKType
         * entries instead of literals, so they follow whatever those define.
         */
        production("Prod",
                EnvironmentUrls(SDKContext.SDKType.dorlebex.envUrl,
                        SDKContext.SDKType.dorlebex.waterfallUrl ,
                        "https://v.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&"),
                EnvironmentUrls(SDKContext.SDKType.prado.envUrl,
                        SDKContext.SDKType.prado.waterfallUrl,
                        "https://v.adspartner.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&")),

        qa("QA",
                EnvironmentUrls("https://sdk-api-test.adsvendor.example",
                        "https://vast-test.adsvendor.example/api/waterfall",
                        "https://prebid-adapter-test.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&"),
                EnvironmentUrls("https://sdk-api-test.adsvendor.example",
                        "https://vast-test.adspartner.example/api/waterfall",
                        "https://prebid-adapter-test.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&")),

        ext_qa("Ext. QA",
                EnvironmentUrls("https://sdk-api-utest.adsvendor.example",
                        "https://vast-utest.adsvendor.example/api/waterfall",
                        "https://prebid-adapter-utest.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&"),
                EnvironmentUrls("https://sdk-api-utest.adsvendor.example",
                        "https://vast-utest.adsvendor.example/api/waterfall",
                        "https://prebid-adapter-utest.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&")),

        dev("Dev",
                EnvironmentUrls("https://sdk-api.devenv.adsvendor.example",
                        "https://devenv.adsvendor.example/api/waterfall",
                        "https://prebid-adapter.devenv.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&"),
                EnvironmentUrls("https://sdk-api.devenv.adsvendor.example",
                        "https://devenv.adsvendor.example/api/waterfall",
                        "https://prebid-adapter.devenv.adsvendor.example/api/test-waterfall?offer_id=$OFFER_IDS_PLACEHOLDER&"));

        companion object {

            /**
             * Labels come in declaration order (Prod, QA, Ext. QA, Dev), so a position in this
             * list is the same position in Environments.values().
             */
            fun getEnvLabels(): ArrayList<String> {
                val labels = ArrayList<String>()
                for (env in Environments.values()) {
                    labels.add(env.label)
                }
                return labels
            }

            /**
             * valueOf matches the constant name, not the label: "qa" gives qa, but "QA", an
             * unknown name or null falls back to production, with null raising an exception
             * through !! that the catch absorbs.
             */
            fun fromString(key: String?): Environments {
                return try {
                    valueOf(key!!)
                } catch (e: Exception) {
                    production
                }
            }
        }
    }

    /**
     * With nothing stored, the default is dorlebex's name, which fromString turns back into
     * dorlebex.
     */
    fun getCurrentSDKType(context: Context): SDKContext.SDKType {
        return SDKContext.SDKType.fromString(getSharedPreference(context)
                .getString(SDK_TYPE_KEY, SDKContext.SDKType.dorlebex.name)!!)
    }

    fun setCurrentSDKType(context: Context, sdkType: SDKContext.SDKType) {
        getSharedPreference(context).edit().putString(SDK_TYPE_KEY, sdkType.name).commit()
    }

    fun isRTBTestMode(context: Context): Boolean {
        return getSharedPreference(context).getBoolean(RTB_TEST_MODE_KEY, false)
    }

    /**
     * An empty or null ids string clears the override by writing null, and any other value builds
     * a new override from the stored test template.
     */
    @JvmStatic
    fun setCampaignIds(context: Context, ids: String?) {
        if (TextUtils.isEmpty(ids)) {
            setOverrideWaterfallUrl(context, null)
        } else {
            val template = getTestWaterfallUrl(context, Environments.production.dorlebexUrls.testWaterfallUrl)
            // The stored test template is used when set, else the production dorlebex template; every
            // occurrence of the placeholder is replaced case-sensitively, so "1,2" yields
            // "...offer_id=1,2&".
            setOverrideWaterfallUrl(context, template!!.replace(OFFER_IDS_PLACEHOLDER, ids!!, false))
        }
    }

    /**
     * Private, so the base waterfall URL is written only through setEnvironment.
     */
    private fun setWaterfallUrl(context: Context, baseWaterfallUrl: String?) {
        getSharedPreference(context).edit().putString(WATERFALL_URL_KEY, baseWaterfallUrl).commit()
    }

    fun setOverrideWaterfallUrl(context: Context, overrideWaterfallUrl: String?) {
        getSharedPreference(context).edit().putString(OVERRIDE_WATERFALL_URL_KEY, overrideWaterfallUrl).commit()
    }

    fun getWaterfallUrl(context: Context, default: String?): String? {
        return getSharedPreference(context).getString(WATERFALL_URL_KEY, default)
    }

    fun getOverrideWaterfallUrl(context: Context, default: String?): String? {
        return getSharedPreference(context).getString(OVERRIDE_WATERFALL_URL_KEY, default)
    }

    fun setTestWaterfallUrl(context: Context, testWaterfallUrl: String?) {
        getSharedPreference(context).edit().putString(TEST_WATERFALL_URL_KEY, testWaterfallUrl).commit()
    }

    private fun getTestWaterfallUrl(context: Context, default: String?): String? {
        return getSharedPreference(context).getString(TEST_WATERFALL_URL_KEY, default)
    }

    fun setRTBTestMode(context: Context, enable: Boolean) {
        getSharedPreference(context).edit().putBoolean(RTB_TEST_MODE_KEY, enable).commit()
    }

    fun getEnvApiUrl(context: Context, default: String?): String? {
        return getSharedPreference(context).getString(API_URL_KEY, default)
    }

    fun setEnvApiUrl(context: Context, apiUrl: String?) {
        getSharedPreference(context).edit().putString(API_URL_KEY, apiUrl).commit()
    }

    @JvmStatic
    fun getBundleVersion(activity: Activity): String {
        // The version stays empty only when the lookup throws NameNotFoundException, and any other
        // exception propagates to the caller.
        var version = ""
        try {
            version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // version stays empty
        }

        return version
    }

    fun getEnvUrlBySdkType(sdkType: SDKContext.SDKType, environment: Environments): String {
        // Any SDK type other than dorlebex takes the prado URLs.
        return if (sdkType === SDKContext.SDKType.dorlebex) environment.dorlebexUrls.apiUrl else environment.pradoUrls.apiUrl
    }

    fun setEnvironment(context: Context, sdkType: SDKContext.SDKType, environment: Environments) {

        // The SDK type is stored first and the three URLs are then chosen from the matching dorlebex
        // or prado set, so all four saved values describe one environment.
        setCurrentSDKType(context, sdkType)

        // The same dorlebex-or-other test as getEnvUrlBySdkType, so the stored API URL matches
        // what that method returns for the same arguments.
        val envUrls = if (sdkType === SDKContext.SDKType.dorlebex) environment.dorlebexUrls else environment.pradoUrls
        setEnvApiUrl(context, envUrls.apiUrl)
        setWaterfallUrl(context, envUrls.waterfallUrl)
        setTestWaterfallUrl(context, envUrls.testWaterfallUrl)
    }

    /**
     * Sets the SDK type and environment from their names
     */
    @JvmStatic
    fun setEnvironment(context: Context, sdkType: String, environment: String?) {
        // An unknown or null environment name falls back to production through
        // Environments.fromString, while the SDK type is whatever SDKType.fromString gives for the
        // string.
        setEnvironment(context, SDKContext.SDKType.fromString(sdkType), Environments.fromString(environment))
    }

    class EnvironmentUrls constructor(var apiUrl: String,
                                      var waterfallUrl: String,
                                      var testWaterfallUrl: String)

    /**
     * Each accessor reopens the same named file in MODE_PRIVATE, so all keys share one store for
     * the app.
     */
    private fun getSharedPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(MULTI_ENV_PREFS, Context.MODE_PRIVATE)
    }

    @JvmStatic
    val isMultiEnv: Boolean
        get() = ConstantDef.isMultiEnv()

    /**
     * True when multi-environment mode is on, even if ConstantDef does not report a test app.
     */
    @JvmStatic
    val isTestApp: Boolean
        get() = isMultiEnv || ConstantDef.isTestApp()
}
