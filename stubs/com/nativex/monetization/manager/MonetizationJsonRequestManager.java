// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the JSON bodies of its requests.
package com.nativex.monetization.manager;

import org.json.JSONException;
import org.json.JSONObject;

public class MonetizationJsonRequestManager {
    private static JSONObject session() throws JSONException {
        return new JSONObject().put("SessionId", SessionManager.getSessionId());
    }

    public static String getQualifiedOffersRequest(OfferDownloadParams params) {
        try {
            return session().put("StartingIndex", params.startIndex).put("Count", params.count).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getFeaturedOfferRequest() {
        try {
            return session().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static String generateTrackMRAIDClickRequest(String sessionId, String offerId) {
        try {
            return new JSONObject().put("SessionId", sessionId).put("OfferId", offerId).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
