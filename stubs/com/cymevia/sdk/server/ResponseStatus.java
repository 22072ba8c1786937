// Stand-in for the ad SDK's (cymevia) response status: {"status":"success", ...}.
package com.cymevia.sdk.server;

import org.json.JSONObject;

public class ResponseStatus {
    private final boolean successful;

    public ResponseStatus(String response) throws org.json.JSONException {
        successful = "success".equals(new JSONObject(response).optString("status"));
    }

    public boolean getIsSuccessful() { return successful; }
}
