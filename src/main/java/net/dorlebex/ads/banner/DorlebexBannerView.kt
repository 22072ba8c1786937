/*
 * Banner view that joins the Dorlebex SDK to the shared KPBannerView. The companion functions need
 * no view instance: getSignal reads banner signal data from the SDK, and requestBid asks
 * DorlebexBidLoader for a banner bid and hands back the result in Dorlebex types. Each constructor
 * gives Dorlebex.apiManager to the base view. setBannerCallback and setBannerPosition convert
 * Dorlebex callback and position types into the base view's types, and every KPError reaching a
 * Dorlebex callback is rebuilt as a DorlebexError.
 */
package net.dorlebex.ads.banner

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.RequiresApi
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.banner.BannerAdCallback
import com.cymevia.sdk.ads.banner.KPBannerView
import com.cymevia.sdk.rtb.KPBidRequestCallback
import kotlin.jvm.JvmStatic
import net.dorlebex.rtb.DorlebexBidCallback
import net.dorlebex.rtb.DorlebexBidLoader
import net.dorlebex.sdk.Dorlebex
import net.dorlebex.sdk.DorlebexError
import org.json.JSONException

class DorlebexBannerView : KPBannerView {
//    ////////////////////////////////////////////////////////////////////////////////////////////////
// Companion Object
//    ////////////////////////////////////////////////////////////////////////////////////////////////

    companion object {
        private const val defaultInstanceId = "DorlebexBannerDefaultInstanceId"

        /**
         * Returns null and logs an error when the Dorlebex SDK has not been initialized yet; only
         * then is no signal requested.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getSignal(): String? {
            return if (Dorlebex.isInitialized()) {
                // The signal type is the enum name in lower case, so AdType.Banner asks for
                // "banner".
                Dorlebex.apiManager
                    .getSignalData(AdType.Banner.name.lowercase())
            } else {
                KPLogger.e("Failed to get Signal. Dorlebex SDK not initialized")
                null
            }
        }

        @JvmStatic
        fun requestBid(activity: Activity, callback: DorlebexBidCallback) {
            // Every banner bid requested here uses the same fixed instance id, whichever activity
            // calls.
            DorlebexBidLoader.instance.requestBid(
                activity,
                "DorlebexBannerDefaultInstanceId",
                AdType.Banner,
                object : KPBidRequestCallback {
                    // The bid response string is passed on unchanged.
                    override fun onBidSuccess(bidResponse: String) {
                        callback.onBidSuccess(bidResponse)
                    }

                    override fun onBidFailure(error: KPError) {
                        // Bid errors keep their code and message but are passed on as DorlebexError.
                        callback.onBidFailure(DorlebexError(error.code, error.message))
                    }
                },
            )
        }
    }

//    ////////////////////////////////////////////////////////////////////////////////////////////////
// Enums
//    ////////////////////////////////////////////////////////////////////////////////////////////////

    enum class Position {
        /**
         * Order matters, because setBannerPosition maps by ordinal: reordering or adding entries
         * changes which base position is picked, and CENTER at ordinal 0 is also what a null
         * position becomes.
         */
        CENTER, //default
        TOP_LEFT, TOP_CENTER, TOP_RIGHT,
        BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER,
    }

//    ////////////////////////////////////////////////////////////////////////////////////////////////
// DorlebexBannerView Constructor
//    ////////////////////////////////////////////////////////////////////////////////////////////////

    constructor(context: Context?) : super(context) {
        // Every constructor fetches the API manager from the Dorlebex SDK, so it is set however the
        // view is inflated.
        apiManager = Dorlebex.apiManager
    }

    /**
     * Same setup as the other constructors, but used when attributes are supplied, as when the
     * view is inflated from XML.
     */
    constructor(context: Context?, attrs: AttributeSet) : super(
        context, attrs
    ) {
        apiManager = Dorlebex.apiManager
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        apiManager = Dorlebex.apiManager
    }

    /**
     * The four-argument super constructor is only available from API 21 (Lollipop) on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        apiManager = Dorlebex.apiManager
    }

//    ////////////////////////////////////////////////////////////////////////////////////////////////
// DorlebexBannerView Methods
//    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun setBannerCallback(callback: DorlebexBannerAdCallback) {
        // Wraps the Dorlebex callback in a BannerAdCallback and converts each KPError to a DorlebexError
        // with the same code and message.
        bannerAdCallback = object : BannerAdCallback {
            override fun onAdClosed() {
                callback.onAdClosed()
            }

            override fun onAdFailedToLoad(error: KPError) {
                // A new DorlebexError is built for each failure, keeping the original code and
                // message.
                DorlebexError(error.code, error.message)
                    .also {
                        callback.onAdFailedToLoad(it)
                    }
            }

            override fun onAdFailedToShow(error: KPError) {
                // Show failures are converted the same way as load failures.
                DorlebexError(error.code, error.message)
                    .also {
                        callback.onAdFailedToShow(it)
                    }
            }

            override fun onAdImpression() {
                callback.onAdImpression()
            }

            override fun onAdLoaded() {
                callback.onAdLoaded()
            }

            override fun onAdShown() {
                callback.onAdShown()
            }
        }
    }

    fun setBannerPosition(bannerPosition: Position?) {
        // Maps by ordinal onto the base view's positions
        val position = KPBannerView.Position.values()[bannerPosition?.ordinal ?: 0]
        // The argument is the base view's Position type, so this calls the base overload rather
        // than this method again.
        setBannerPosition(position)
    }
}
