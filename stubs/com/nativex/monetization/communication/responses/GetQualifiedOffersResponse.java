// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the offers answer.
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.OfferBasic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetQualifiedOffersResponse extends Response {
    public List<OfferBasic> getOffers() {
        List<OfferBasic> offers = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(getResponse()).getJSONArray("Offers");
            for (int i = 0; i < array.length(); i++) offers.add(new OfferBasic(array.getJSONObject(i)));
        } catch (Exception e) {
            offers.clear();
        }
        return offers;
    }
}
