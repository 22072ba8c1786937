// Stand-in for the tournament SDK's servers (*.sdkhost.example): the SDK page, the fuel, challenge and cdn REST calls and analytics, on loopback.
package com.solvefen.lib.propeller;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by a calls file or a test (`new com.solvefen.lib.propeller.SdkHostServer(port)`), it
 * points the SDK's debug environment at itself. It keeps players, tokens, match scores and
 * analytics events from what it is sent, and prints each request.
 */
public final class SdkHostServer {

    private static final Pattern LOGIN = Pattern.compile("/api/v1/games/([^/]+)/login");
    private static final Pattern SUBMIT = Pattern.compile("/api/v1/games/([^/]+)/matches/([^/]+)/submit_score");
    private static final Pattern COUNT = Pattern.compile("/challenge/v1/games/([^/]+)/groups/count/?");
    private static final Pattern PRESENCE = Pattern.compile("/cdn/api/v1/games/([^/]+)/tournaments/presence");
    private static final Pattern DYNAMIC = Pattern.compile("/cdn/api/v1/games/([^/]+)/dynamic_information");

    private final HttpServer mServer;
    private final String mBase;
    private final Map<String, String> mPlayerByLogin = new HashMap<>();
    private final Map<String, String> mTokenByPlayer = new HashMap<>();
    private final Map<String, String> mExpiredTokenByPlayer = new HashMap<>();
    /** tournament ID, match ID, player ID, score */
    private final Map<String, Map<String, Map<String, String>>> mScores = new HashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    public SdkHostServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        PropellerSDKEnvironment.setDebugEnvironment(mBase + "/sdk/", mBase + "/api/v1", mBase + "/api/v1",
                mBase + "/challenge/v1", mBase + "/cdn/api/v1", mBase + "/transaction/api", mBase + "/api/v2");
        System.out.println("  server: SDK servers on " + mBase);
    }

    public String pageUrl() {
        return mBase + "/sdk/";
    }

    /** Makes every token given so far invalid, as the servers do when tokens age out. */
    public synchronized void expireTokens() {
        mExpiredTokenByPlayer.putAll(mTokenByPlayer);
        mTokenByPlayer.clear();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String line = exchange.getRequestMethod() + " " + path;
        requests.add(line);
        System.out.println("  server: " + line + " " + shown(params));
        int status = 200;
        String type = "application/json";
        String body;
        try {
            synchronized (this) {
                body = answer(path, params);
            }
            if (body == null) {
                status = 404;
                body = "{}";
            } else if (path.startsWith("/sdk/")) {
                type = "text/html";
            }
        } catch (JSONException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> params) throws JSONException {
        Matcher m;
        if (path.equals("/sdk/")) {
            return page(params);
        }
        if ((m = LOGIN.matcher(path)).matches()) {
            return login(m.group(1), params);
        }
        if (path.matches("/api/v1/games/?")) {
            return renew(params);
        }
        if (path.equals("/analytics/track")) {
            return track(params);
        }
        if ((m = PRESENCE.matcher(path)).matches()) {
            return ok(tournament(m.group(1)));
        }
        if ((m = DYNAMIC.matcher(path)).matches()) {
            return dynamicData(params);
        }
        String failed = authFailure(params);
        if ((m = SUBMIT.matcher(path)).matches()) {
            return failed != null ? failed : submit(m.group(2), params);
        }
        if ((m = COUNT.matcher(path)).matches()) {
            return failed != null ? failed : count(params);
        }
        return null;
    }

    /** A plain page that sends the SDK's actions through the host interface. */
    private String page(Map<String, String> params) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>Tournaments</h1><p>game ")
                .append(params.get("gameID")).append("</p><script>\nfunction send(q){grantooHostInterface.message(q);}\n")
                .append("window.onload=function(){send('sdkAction=loaded');send('sdkAction=ready');};\n</script>\n");
        for (String action : new String[] {"dismiss", "respond", "failed", "logout"}) {
            html.append("<button onclick=\"send('sdkAction=").append(action).append("')\">").append(action).append("</button>\n");
        }
        return html.append("</body></html>").toString();
    }

    private String login(String gameID, Map<String, String> params) throws JSONException {
        if (empty(params.get("secret")) || empty(params.get("deviceID"))) {
            return error("INVALID_GAME");
        }
        JSONObject login = new JSONObject(params.get("login"));
        String player = login.optString("pid", null);
        if (player == null || !mTokenByPlayer.containsKey(player) && !mExpiredTokenByPlayer.containsKey(player)) {
            String key = login.optString("provider") + ":" + login.optString("email") + ":" + params.get("deviceID");
            player = mPlayerByLogin.get(key);
            if (player == null) {
                player = "p" + (mPlayerByLogin.size() + 1);
                mPlayerByLogin.put(key, player);
            }
        }
        String token = UUID.randomUUID().toString();
        mTokenByPlayer.put(player, token);
        JSONObject user = new JSONObject().put("id", player).put("playerToken", token)
                .put("analyticsId", "a" + Math.abs(player.hashCode()))
                .put("userType", login.has("pid") ? "registered" : "guest").put("nickname", "Player " + player);
        return ok(new JSONObject().put("user", user));
    }

    private String renew(Map<String, String> params) throws JSONException {
        String player = params.get("pid");
        String old = params.get("oldToken");
        if (player == null || old == null || !(old.equals(mExpiredTokenByPlayer.get(player)) || old.equals(mTokenByPlayer.get(player)))) {
            return error("INVALID_LOGIN");
        }
        mExpiredTokenByPlayer.remove(player);
        String token = UUID.randomUUID().toString();
        mTokenByPlayer.put(player, token);
        return ok(new JSONObject().put("token", token));
    }

    private String authFailure(Map<String, String> params) throws JSONException {
        String token = mTokenByPlayer.get(params.get("authuser"));
        return token != null && token.equals(params.get("authtoken")) ? null : error("INVALID_TOKEN");
    }

    /** The current tournament runs for the current week. */
    private static JSONObject tournament(String gameID) throws JSONException {
        long week = 7L * 24 * 3600 * 1000;
        long start = System.currentTimeMillis() / week * week;
        return new JSONObject().put("id", gameID + "-week-" + start / week).put("name", "Weekly tournament")
                .put("startDate", start / 1000).put("endDate", (start + week) / 1000);
    }

    private String submit(String matchID, Map<String, String> params) throws JSONException {
        String tournament = params.getOrDefault("tournamentID", "");
        Map<String, String> scores = mScores.computeIfAbsent(tournament, t -> new LinkedHashMap<>())
                .computeIfAbsent(matchID, id -> new LinkedHashMap<>());
        scores.put(params.get("authuser"), params.get("score"));
        return ok(new JSONObject().put("matchID", matchID).put("players", scores.size()));
    }

    /** Challenges waiting for the player: matches of the listed tournaments others played and he did not. */
    private String count(Map<String, String> params) throws JSONException {
        JSONArray tournaments = new JSONArray(params.getOrDefault("glist", "[]"));
        int count = 0;
        for (int i = 0; i < tournaments.length(); i++) {
            for (Map<String, String> scores : mScores.getOrDefault(tournaments.getString(i), Collections.emptyMap()).values()) {
                if (!scores.containsKey(params.get("pid"))) {
                    count++;
                }
            }
        }
        return ok(new JSONObject().put("count", count));
    }

    /** The dynamic data points analytics here; an unchanged checksum gets no data. */
    private String dynamicData(Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject()
                .put("AnalyticsApiUrl", new JSONObject().put("dataType", "string").put("dataValue", mBase + "/analytics"))
                .put("LoadingScreenTimeout", new JSONObject().put("dataType", "integer").put("dataValue", 60));
        String checksum = PropellerSDKUtil.md5(data.toString());
        JSONObject result = new JSONObject().put("checksum", checksum);
        if (!checksum.equals(params.get("checksum"))) {
            result.put("data", data);
        }
        return ok(result);
    }

    private String track(Map<String, String> params) throws JSONException {
        String data = params.get("data");
        if (data == null || !PropellerSDKUtil.md5(data + "ANALYTICS_TOKEN_SECRET").equals(params.get("token"))) {
            return error("INVALID_TOKEN");
        }
        JSONArray received = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8))
                .getJSONArray("events");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < received.length(); i++) {
            events.add(received.getJSONObject(i));
            names.add(received.getJSONObject(i).getString("event"));
        }
        System.out.println("  server: analytics events " + names);
        return ok(new JSONObject().put("count", received.length()));
    }

    private static String ok(JSONObject result) throws JSONException {
        return new JSONObject().put("success", true).put("result", result).toString();
    }

    private static String error(String code) throws JSONException {
        return new JSONObject().put("success", false).put("errorcode", code).toString();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String shown(Map<String, String> params) {
        Map<String, String> shown = new LinkedHashMap<>(params);
        shown.computeIfPresent("data", (k, v) -> "(" + v.length() + " bytes)");
        return shown.isEmpty() ? "" : shown.toString();
    }
}
