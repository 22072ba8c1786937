// Stand-in for the bundled legacy Facebook SDK: parses a Graph answer, turning an error answer into a FacebookError.
package com.calvotor.sdk.lib.fb;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new FacebookError(error.optString("message"), error.optString("type"));
        }
        return json;
    }
}
