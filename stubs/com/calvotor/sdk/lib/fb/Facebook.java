// Stand-in for the bundled legacy Facebook SDK: signs in one local player on this device and answers its Graph reads; no Facebook service is reached.
package com.calvotor.sdk.lib.fb;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";

    /** The one local player. */
    static final String PLAYER_ID = "1000";
    static final String PLAYER_NAME = "Local Player";
    static final String PLAYER_EMAIL = "player@local.example";

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID");
        }
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + "|" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        values.putString(EXPIRES, "0");
        listener.onComplete(values);
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle());
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        try {
            if (!isSessionValid()) {
                return error("OAuthException", "An active access token must be used");
            }
            if (graphPath.equals("me") || graphPath.equals(PLAYER_ID)) {
                JSONObject me = new JSONObject().put("id", PLAYER_ID).put("name", PLAYER_NAME)
                        .put("email", PLAYER_EMAIL).put("birthday", "01/01/2000").put("installed", true);
                String fields = parameters == null ? null : parameters.getString("fields");
                if (fields != null && fields.contains("picture")) {
                    int height = size(fields, "height"), width = size(fields, "width");
                    me.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "http://graph.facebook.example/" + PLAYER_ID + "/picture?w=" + width + "&h=" + height)
                            .put("width", width).put("height", height)));
                }
                return me.toString();
            }
            if (graphPath.equals("me/friends")) {
                return new JSONObject().put("data", new JSONArray()).toString();
            }
            return error("GraphMethodException", "Unsupported get request: " + graphPath);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static int size(String fields, String name) {
        Matcher m = Pattern.compile(name + "\\((\\d+)\\)").matcher(fields);
        return m.find() ? Integer.parseInt(m.group(1)) : 50;
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
