/*
 * Keeps one bid per caller-supplied instance id and hands each caller either an existing bid or a
 * fresh one. requestBid runs on the main thread and checks the map. It returns a loaded bid,
 * rejects a pending one, or builds a KPBidManager wired to a BidRequestDelegateWrapper. The bid
 * from getNewBidInstance is stored under the id before its request starts. The wrapper forwards
 * the manager's results to the caller only while its id is still present in the map it captured,
 * so clearBidSession and resetSession silence any result that arrives afterwards.
 */
package com.cymevia.sdk.rtb

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.server.APIManager
import java.util.concurrent.ConcurrentHashMap

abstract class KPBidLoader protected constructor(private val apiManager: APIManager) {
    val TAG = "KPBidLoader"

    /**
     * Declared var so resetSession can swap in a new map; wrappers keep a reference to whichever
     * map was current when they were created.
     */
    var bidInstances = ConcurrentHashMap<String, KPBid>()

    class BidRequestDelegateWrapper(
        private val bidLoader: KPBidLoader,
        private val instanceId: String,
        private val callback: KPBidRequestCallback,
    ) : KPBidManager.BidManagerListener {
        // The map current when this request started; resetSession swaps in a new one.
        private val bids = bidLoader.bidInstances

        // Removes the id only from the captured map, so after resetSession this never touches
        // entries in the new map.
        override fun clearBidSession() {
            KPLogger.d("KPBidLoader", "clearBidSession")
            bids.remove(instanceId)
        }

        // The response reaches the caller only if the id is still present; a bid that was cleared
        // or reset is ignored and only logged.
        override fun onBidResponse(bidResponse: KPBidResponse) {
            val bid = bids[instanceId]
            if (bid != null) {
                bid.setBidResponse(bidResponse)
                callback.onBidResponse(bid)
            } else {
                KPLogger.d("KPBidLoader", "onBidResponse No bid found for instanceId: $instanceId")
            }
        }

        override fun onError(error: KPError) {
            // Errors are dropped in the same way when the id's entry is gone, so the caller hears
            // nothing about a session it abandoned.
            if (bids[instanceId] != null) {
                callback.onError(error)
            } else {
                KPLogger.d("KPBidLoader", "onError No bid found for instanceId: $instanceId")
            }
        }
    }

    fun clearBidSession(instanceId: String) {
        bidInstances.remove(instanceId)
        KPLogger.d(TAG, "Removed bid with instanceId: $instanceId")
    }


    fun requestBid(
        context: Context,
        instanceId: String,
        adType: AdType,
        delegate: KPBidRequestCallback
    ) {

        val mainHandler = Handler(Looper.getMainLooper())
        // The lookup and the insert run together in one main-thread task, so a second request for
        // the same id queued behind this one sees the stored bid and is rejected with 10415.
        mainHandler.post {
            val bid = bidInstances[instanceId]
            // A closed or expired bid does not block a new request; it falls through and is
            // overwritten below.
            if (bid != null && !bid.isClosed && !bid.isExpired) {
                if (bid.isLoaded) {
                    delegate.onBidResponse(bid)
                    return@post
                } else {
                    val err = KPError(
                        10415, "Instance $instanceId bid already requested"
                    )
                    delegate.onError(err)
                    return@post
                }
            }

            val newBid = getNewBidInstance(
                KPBidManager(
                    adType,
                    context,
                    apiManager,
                    BidRequestDelegateWrapper(
                        this,
                        instanceId,
                        delegate
                    ),
                )
            )
            // Stored before requestBid starts, because the wrapper delivers results only when it
            // finds this entry.
            bidInstances[instanceId] = newBid
            newBid.requestBid()
        }
    }

    /**
     * Subclasses decide which KPBid implementation wraps the manager.
     */
    protected abstract fun getNewBidInstance(bidManager: KPBidManager): KPBid

    fun resetSession() {
        // Replaces the map and empties the old one, so wrappers still running see no entry for
        // their id and ignore their late results.
        val old = bidInstances
        bidInstances = ConcurrentHashMap<String, KPBid>()
        old.clear()
    }
}
