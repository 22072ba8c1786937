// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): an offer.
package com.nativex.monetization.business;

import org.json.JSONObject;

public class OfferBasic {
    private final JSONObject json;

    public OfferBasic(JSONObject json) { this.json = json; }

    public String getId() { return json.optString("Id"); }
    public String getDisplayName() { return json.optString("DisplayName"); }
    public String getShortConversionActionMessage() { return json.optString("ShortConversionActionMessage"); }
    public String getFullConversionActionMessage() { return json.optString("FullConversionActionMessage"); }
    public String getSmallIconUrl() { return json.optString("SmallIconUrl"); }
    public String getClickUrl() { return json.optString("ClickUrl"); }

    @Override public String toString() { return getDisplayName(); }
}
