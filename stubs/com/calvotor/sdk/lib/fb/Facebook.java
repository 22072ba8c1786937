// Stand-in for the bundled legacy Facebook SDK: signs in one local player on this device and answers its Graph reads (the player, and the friends a run gives it with addFriend); no Facebook service is reached.
package com.calvotor.sdk.lib.fb;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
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

    /** The local player's friends who play the game: id to name. */
    private static final Map<String, String> FRIENDS = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** Makes a player the local player's friend, as the person would on Facebook. */
    public static void addFriend(String id, String name) {
        FRIENDS.put(id, name);
    }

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

    /**
     * Completes at once, on the caller's thread, with a fresh token made of the app id and a
     * random UUID, and sends "0" as the expiry; the legacy SDK shows a login dialog or single
     * sign-on activity and calls the listener only after the user answers.
     */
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

    /**
     * Builds answers from local data and never reaches the network; the legacy SDK sends the
     * request over HTTPS to the Graph API. The local data gives "me" or PLAYER_ID the player,
     * "me/friends" the added friends, and an added friend's id that friend. Any other path gets a
     * GraphMethodException error body.
     */
    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        try {
            if (!isSessionValid()) {
                return error("OAuthException", "An active access token must be used");
            }
            String fields = parameters == null ? null : parameters.getString("fields");
            if (graphPath.equals("me") || graphPath.equals(PLAYER_ID)) {
                return user(PLAYER_ID, PLAYER_NAME, fields).put("email", PLAYER_EMAIL).put("birthday", "01/01/2000").toString();
            }
            if (graphPath.equals("me/friends")) {
                JSONArray data = new JSONArray();
                synchronized (FRIENDS) {
                    for (Map.Entry<String, String> friend : FRIENDS.entrySet()) {
                        data.put(user(friend.getKey(), friend.getValue(), fields));
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
            if (FRIENDS.containsKey(graphPath)) {
                return user(graphPath, FRIENDS.get(graphPath), fields).toString();
            }
            return error("GraphMethodException", "Unsupported get request: " + graphPath);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A player who uses the game, with a picture when the fields ask for one. */
    private static JSONObject user(String id, String name, String fields) throws JSONException {
        JSONObject user = new JSONObject().put("id", id).put("name", name).put("installed", true);
        if (fields != null && fields.contains("picture")) {
            int height = size(fields, "height"), width = size(fields, "width");
            user.put("picture", new JSONObject().put("data", new JSONObject()
                    .put("url", "http://graph.facebook.example/" + id + "/picture?w=" + width + "&h=" + height)
                    .put("width", width).put("height", height)));
        }
        return user;
    }

    private static int size(String fields, String name) {
        Matcher m = Pattern.compile(name + "\\((\\d+)\\)").matcher(fields);
        return m.find() ? Integer.parseInt(m.group(1)) : 50;
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }

    /**
     * Checks only that a token is set and ignores accessExpires; the legacy SDK also treats a
     * nonzero expiry time that has passed as an invalid session.
     */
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
