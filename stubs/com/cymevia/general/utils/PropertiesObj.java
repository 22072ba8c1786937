// Stand-in for the ad SDK's (cymevia) app properties sent by its server at init.
package com.cymevia.general.utils;

import org.json.JSONObject;

public class PropertiesObj {
    public final boolean shouldEnableChromeDebug;
    public final String rtbBidderHtmlLink;

    public PropertiesObj(JSONObject json) {
        if (json == null) json = new JSONObject();
        shouldEnableChromeDebug = json.optBoolean("chrome_debug", false);
        rtbBidderHtmlLink = json.optString("rtb_bidder_html_link", "");
    }
}
