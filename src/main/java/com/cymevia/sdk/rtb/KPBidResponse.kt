/*
 * Parses a bid response JSON with seat entries that each hold a list of bids, and keeps the raw
 * text next to the parsed fields. decode fails as a whole and returns null if any required field
 * is missing or has the wrong type. getPrice and getExp read only the first bid of the first seat,
 * returning -1 when there is none.
 */
package com.cymevia.sdk.rtb

import org.json.JSONArray
import org.json.JSONObject

class KPBidResponse(val id: String, val bidid: String, val cur: String, val seatbid: MutableList<Seatbid>) {

    /**
     * Set only by decode; null for objects built directly with the constructor.
     */
    var jsonStr: String? = null

    companion object {
        /**
         * Any parsing exception is printed and turned into null rather than thrown.
         */
        fun decode(jsonString: String): KPBidResponse? {
            try {
                val jsonObject = JSONObject(jsonString)

                val id = jsonObject.getString("id")
                val bidid = jsonObject.getString("bidid")
                val cur = jsonObject.getString("cur")
                val seatbidJsonArray: JSONArray = jsonObject.getJSONArray("seatbid")
                val seatbid = mutableListOf<Seatbid>()

                for (i in 0 until seatbidJsonArray.length()) {
                    val seatJsonObject = seatbidJsonArray.getJSONObject(i)
                    val seat = seatJsonObject.getString("seat")
                    val group = seatJsonObject.getInt("group")
                    val bidJsonArray = seatJsonObject.getJSONArray("bid")
                    val bidList = mutableListOf<Bid>()

                    for (j in 0 until bidJsonArray.length()) {
                        val bidJsonObject = bidJsonArray.getJSONObject(j)
                        val price = bidJsonObject.getDouble("price")
                        val exp = bidJsonObject.getInt("exp")
                        bidList.add(Bid(price, exp))
                    }

                    seatbid.add(Seatbid(seat, group, bidList))
                }
                val kPBidResponse = KPBidResponse(id, bidid, cur, seatbid)
                kPBidResponse.jsonStr = jsonString
                return kPBidResponse
            } catch (e: Exception) {
                println("Decoding error: $e")
                return null
            }
        }
    }

    /**
     * If the first seat has an empty bid list, this returns null even when later seats have bids.
     */
    private fun firstBid(): Bid? {
        return seatbid.firstOrNull()?.bid?.firstOrNull()
    }

    /**
     * Example: seatbid [{bid:[{price:1.5,exp:300}]}] gives 1.5; an empty seatbid gives -1.0.
     */
    fun getPrice(): Double {
        return firstBid()?.price ?: -1.0
    }

    fun getExp(): Int {
        return firstBid()?.exp ?: -1
    }

    class Seatbid(val seat: String, val group: Int, val bid: MutableList<Bid>)
    class Bid(val price: Double, val exp: Int)
}
