// Stand-in for the ad SDK's (dorlebex) server, on loopback: answers init (the app's properties), the
// waterfall (one stand-in ad of the kind asked) and the bidder page's bid request (an OpenRTB
// answer). start() points the SDK's environment settings (TestUtils) at it.
package net.dorlebex.server;

import android.content.Context;
import android.net.Uri;

import com.cymevia.sdk.utils.TestUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LocalAdServer {
    private static HttpServer server;
    private static String base;
    private static int bids;

    public static synchronized String start(Context context) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalAdServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        TestUtils.INSTANCE.setEnvApiUrl(context, base);
        context.getSharedPreferences("MULTI_ENV_SHARED_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("WATERFALL_URL_KEY", base + "/api/waterfall").commit();
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        String path = uri.getPath();
        System.out.println("  server: " + exchange.getRequestMethod() + " " + path + " " + params(uri));
        int code = 200;
        String body;
        try {
            String access = String.valueOf(exchange.getRequestHeaders().getFirst("Access-Key"));
            if (path.equals("/initsdk")) {
                if (access.startsWith("null::") || access.endsWith("::null")) {
                    code = 401;
                    body = new JSONObject().put("status", "error").toString();
                } else {
                    body = new JSONObject().put("status", "success").put("data",
                            new JSONObject().put("rtb_bidder_html_link", base + "/bidder")).toString();
                }
            } else if (path.equals("/api/waterfall")) {
                String type = uri.getQueryParameter("widget_type");
                JSONObject ad = new JSONObject().put("id", "ad-" + type).put("title", "Stand-in " + type + " ad")
                        .put("rewarded", "true".equals(uri.getQueryParameter("is_rewarded")));
                body = new JSONObject().put("content", new JSONArray().put(ad)).toString();
            } else if (path.equals("/bidder")) {
                int n = ++bids;
                JSONObject bid = new JSONObject().put("price", 1.25).put("exp", 300);
                JSONObject seat = new JSONObject().put("seat", "dorlebex").put("group", 0).put("bid", new JSONArray().put(bid));
                body = new JSONObject().put("id", "request-" + n).put("bidid", "bid-" + n).put("cur", "USD")
                        .put("seatbid", new JSONArray().put(seat)).toString();
            } else {
                code = 404;
                body = "";
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String params(Uri uri) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"method_name", "widget_type", "is_rewarded", "ad_type"}) {
            String value = uri.getQueryParameter(key);
            if (value != null) text.append(key).append('=').append(value).append(' ');
        }
        return text.toString().trim();
    }
}
