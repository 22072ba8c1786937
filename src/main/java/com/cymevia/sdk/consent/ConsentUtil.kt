/*
 * Reads IAB TCF consent data from default shared preferences and combines it with an SDK override
 * stored through PreferenceUtils. gdprApplies is true when either the IAB flag or the override
 * equals 1. hasConsent returns true outright when GDPR does not apply. Otherwise it decodes the TC
 * string and requires vendor consent plus either purpose 1 consent or purpose-one treatment.
 */
package com.cymevia.sdk.consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.cymevia.general.utils.KPLogger
import com.iabtcf.decoder.TCString
import com.cymevia.sdk.utils.PreferenceUtils
import kotlin.jvm.JvmStatic

object ConsentUtil {
    val TAG = ConsentUtil::class.java!!.getSimpleName()
    const val IABTCF_gdprApplies = "IABTCF_gdprApplies"
    private const val KP_GDPR_APPLIES = "kpGdprApplies"
    private fun hasGdprConsentForVendor(consent: String?, vendorId: Int): Boolean {
        // Decoding runs only on API 26 and above. Below that, or for a null string, consent is
        // denied.
        if (consent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return try {
                val tcString: TCString = TCString.decode(consent)
                KPLogger.d(TAG, "TCString version:: " + tcString.version)
                // Example: vendor 42 present in vendorConsent, purpose 1 absent,
                // purposeOneTreatment true, so the result is true. Without vendor 42 it is false.
                tcString.vendorConsent.contains(vendorId) && (tcString.purposesConsent.contains(1)
                        || tcString.purposeOneTreatment)
            } catch (thrw: Throwable) {
                // Any Throwable from decoding is logged and treated as no consent.
                KPLogger.e(TAG, if (thrw.message != null) thrw.message!! else "Failed to parse consent string")
                false
            }
        }
        return false
    }

    @JvmStatic
    fun setForceGdprApplies(context: Context, value: Int) {
        // Only a stored value of 1 makes gdprApplies true; other values leave the decision to the
        // IAB flag.
        PreferenceUtils.setInt(context, KP_GDPR_APPLIES, value)
    }

    private fun sharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun gdprApplies(context: Context): Boolean {
        return getIABGdprApplies(context) == 1 || getForceGdprApplies(context) == 1
    }

    fun getForceGdprApplies(context: Context): Int {
        return PreferenceUtils.getInt(context, KP_GDPR_APPLIES, 0)
    }

    fun getIABConsentString(context: Context): String? {
        return sharedPreferences(context).getString("IABTCF_TCString", "")
    }

    fun getIABGdprApplies(context: Context): Int {
        return sharedPreferences(context).getInt(IABTCF_gdprApplies, 0)
    }

    fun getIABGdprForServerRequest(context: Context): String {
        // A missing key yields an empty string rather than "0", so an unset flag stays distinct
        // from an explicit 0.
        return if (sharedPreferences(context).contains(IABTCF_gdprApplies)) getIABGdprApplies(context).toString() else ""
    }

    fun hasConsent(context: Context, vendorId: Int): Boolean {
        val cs = getIABConsentString(context)
        // Vendor consent is checked only when GDPR applies.
        return if (gdprApplies(context)) {
            hasGdprConsentForVendor(cs, vendorId)
        } else true
    }
}
