/*
 * Drives one bid through a hidden HTML view. load makes the view fetch the bidder page named in
 * the stored server config. The view's ready callback then requests the bid, and a decoded
 * response goes to the listener. bidState records progress, and confirmWin and confirmLoss move a
 * loaded bid to WON or LOST, notify the view and tell the listener to drop the session. Every
 * failure goes through onError, which reports it, destroys the view and closes the manager.
 */
package com.cymevia.sdk.rtb

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cymevia.general.database.ServerConfigStorage
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper
import com.cymevia.sdk.ads.internal.html_view.IOnHtmlWebViewInterface
import com.cymevia.sdk.server.APIManager
import java.util.Timer
import java.util.TimerTask

class KPBidManager(
    internal val adType: AdType,
    context: Context, apiManager: APIManager,
    private var callback: BidManagerListener
) {
    private var timeOutTimer: Timer? = null
    private val TAG = "KPBidManager"
    private var bidState: BidState = BidState.NOT_INITIALIZED
    private var webViewWrapper: HtmlViewWrapper = HtmlViewWrapper(
        context.applicationContext, apiManager,
        false
    )
    /**
     * Taken from the context passed in, not from the application context used for the view.
     */
    internal var contextId: Int = context.hashCode()

    init {
        this.webViewWrapper.setHtmlWebViewListener(object : IOnHtmlWebViewInterface {
            // A response that fails to decode closes the bid and is reported as error 10400
            // instead of reaching the listener.
            override fun onBidResponse(bidResponseStr: String) {
                val bidResponse = KPBidResponse.decode(bidResponseStr)
                if (bidResponse != null) {
                    bidState = BidState.BID_LOADED
                    callback.onBidResponse(bidResponse)
                } else {
                    bidState = BidState.CLOSED
                    onError(
                        KPError(
                            10400,
                            "Failed to decode bid response"
                        )
                    )
                }
            }

            override fun onBidRequestError(error: KPError) {
                onError(error)
            }

            override fun onErrorReceived(message: String) {
                onError(KPError(10400, message))
            }

            // Reaching INITIALIZED here is what stops the load timeout from firing, because
            // onWebViewInitialized cancels the timer.
            override fun onViewReady() {
                KPLogger.d(TAG, "initialized")
                bidState = BidState.INITIALIZED
                onWebViewInitialized()
            }

            // Destroys the view; a LOST bid becomes CLOSED, while WON and other states are left as
            // they are.
            override fun onFinishBidSession() {
                clearWebSession()
                if (bidState == BidState.LOST) bidState = BidState.CLOSED
            }

        })
    }

    /**
     * The listener drops its entry before the state turns CLOSED.
     */
    private fun clearBidSessionAndClose() {
        callback.clearBidSession()
        close()
    }

    /**
     * The destroy is posted to the main looper so it runs there even when this is reached from the
     * timer's own thread on a timeout.
     */
    private fun clearWebSession() {
        timeOutTimer?.cancel()
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            webViewWrapper.destroy()
        }
    }

    /**
     * If the state is no longer INITIALIZED, for example CLOSED after a timeout, no bid is
     * requested and error 10415 carries the state's message.
     */
    private fun onWebViewInitialized() {
        KPLogger.d(TAG, "request bid")
        stopTimeOut()

        if (bidState == BidState.INITIALIZED) {
            bidState = BidState.REQUESTING_BID
            webViewWrapper.requestBid(adType)
        } else {
            onError(
                KPError(
                    10415, bidState.errorMessage()
                )
            )
        }
    }

    private fun stopTimeOut() {
        timeOutTimer?.cancel()
        timeOutTimer = null
    }

    enum class BidState {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED,
        REQUESTING_BID,
        BID_LOADED,
        WON,
        LOST,
        CLOSED;

        fun errorMessage(): String {
            return when (this) {
                NOT_INITIALIZED -> "is not initialized"
                INITIALIZING -> "is initializing"
                INITIALIZED -> "is initialized"
                REQUESTING_BID -> "is requesting bid"
                BID_LOADED -> "bid loaded"
                WON -> "is won"
                LOST -> "is lost"
                CLOSED -> "is closed"
            }
        }
    }

    /**
     * Cancels any earlier timer and arms a new one. With the default of 10 seconds, the task runs
     * after 10 * 1000 = 10000 ms.
     */
    private fun transitionBidState(
        from: BidState,
        to: BidState,
        timeoutSeconds: Long = 10
    ) {
        stopTimeOut()

        timeOutTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Example: load sets INITIALIZING; if the view is not ready within 10 s, the
                    // state is still not INITIALIZED, so a 10400 TimeOut error is reported.
                    if (bidState != to) {
                        onError(KPError(10400, "TimeOut"))
                    }
                }
            }, timeoutSeconds * 1000)
        }
    }

    fun close() {
        bidState = BidState.CLOSED
    }

    /**
     * Only a BID_LOADED bid is reported lost to the view. A WON bid is logged as an error and
     * closed, and any other state is only logged.
     */
    fun confirmLoss(winningPrice: Double, lostReason: Int) {
        when (bidState) {
            BidState.BID_LOADED -> {
                bidState = BidState.LOST
                webViewWrapper.confirmLoss(winningPrice, lostReason)
                callback.clearBidSession()
                KPLogger.d(TAG, "Confirm loss")
            }

            BidState.WON -> {
                KPLogger.e(TAG, "Confirm loss on a won Bid")
                clearBidSessionAndClose()
            }

            else -> {
                KPLogger.d(TAG, bidState.errorMessage())
            }
        }

    }


    /**
     * Only a BID_LOADED bid can be won; in any other state nothing changes and the state is
     * logged.
     */
    fun confirmWin(nextHighestPrice: Double) {
        KPLogger.d(TAG, "confirmWin $nextHighestPrice bidState $bidState")
        if (bidState == BidState.BID_LOADED) {
            bidState = BidState.WON
            webViewWrapper.confirmWin(nextHighestPrice)
            callback.clearBidSession()
            KPLogger.d(TAG, "Confirm win")
        } else KPLogger.d(TAG, bidState.errorMessage())
    }

    val isClosed: Boolean get() = bidState == BidState.CLOSED

    /**
     * True for every state other than NOT_INITIALIZED, including CLOSED.
     */
    val isInitialized: Boolean get() = bidState != BidState.NOT_INITIALIZED

    val isLoaded: Boolean get() = bidState == BidState.BID_LOADED

    val isLost: Boolean get() = bidState == BidState.LOST

    val isWon: Boolean get() = bidState == BidState.WON

    interface BidManagerListener {
        fun onBidResponse(bidResponse: KPBidResponse)
        fun onError(error: KPError)
        fun clearBidSession()
    }

    /**
     * Allowed only once, from NOT_INITIALIZED; any later call reports error 100 with the current
     * state's message and changes nothing.
     */
    fun load() {
        KPLogger.d(
            TAG, "Start biding for $adType"
        )

        when (bidState) {
            BidState.NOT_INITIALIZED -> {
                // When the view could not be set up, the listener gets loadFailedWebViewInit and
                // the session is cleared and closed without loading anything.
                if (webViewWrapper.webViewInitialized) {
                    bidState = BidState.INITIALIZING
                    transitionBidState(BidState.INITIALIZING, BidState.INITIALIZED)
                    val config = ServerConfigStorage.getInstance().loadAppProperties()
                    webViewWrapper.loadHtml(config.rtbBidderHtmlLink)
                } else {
                    callback.onError(KPError(KPError.Type.loadFailedWebViewInit))
                    clearBidSessionAndClose()
                }
            }

            BidState.INITIALIZING, BidState.INITIALIZED, BidState.REQUESTING_BID, BidState.BID_LOADED, BidState.WON, BidState.LOST, BidState.CLOSED -> {
                KPLogger.d(TAG, bidState.errorMessage())
                callback.onError(KPError(100, bidState.errorMessage()))
            }
        }
    }

    /**
     * Reports first, then destroys the view, then clears the listener's entry and marks the bid
     * CLOSED.
     */
    fun onError(error: KPError) {
        callback.onError(error)
        clearWebSession()
        clearBidSessionAndClose()
    }
}
