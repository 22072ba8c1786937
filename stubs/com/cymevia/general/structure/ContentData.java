// Stand-in for the ad SDK's (cymevia) waterfall data: the ads that its server offers, in order.
package com.cymevia.general.structure;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentData {
    private JSONArray items = new JSONArray();

    public void decodeResponse(String response) {
        try {
            items = new JSONObject(response).optJSONArray("content");
        } catch (Exception e) {
            items = null;
        }
        if (items == null) items = new JSONArray();
    }

    public int size() { return items.length(); }

    public JSONObject get(int index) { return items.optJSONObject(index); }
}
