// Stand-in for the NativeX server, on loopback: answers the offer list, the featured offer, the rich
// media click, and serves the web offerwall, offer and help pages. start() points ServerConfig at it
// (JVM setting nativex.serverUrl).
package com.nativex.monetization.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LocalNativeXServer {
    private static final String[][] OFFERS = {
        {"1", "Dino Builder", "Reach level 5", "Install Dino Builder and reach level 5 to earn 100 rings."},
        {"2", "Word Garden", "Solve 10 puzzles", "Install Word Garden and solve 10 puzzles to earn 50 rings."},
    };
    private static HttpServer server;
    private static String base;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalNativeXServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("nativex.serverUrl", base);
        return base;
    }

    private static JSONObject offer(String[] o) throws Exception {
        return new JSONObject().put("Id", o[0]).put("DisplayName", o[1]).put("ShortConversionActionMessage", o[2])
                .put("FullConversionActionMessage", o[3]).put("SmallIconUrl", "").put("ClickUrl", base + "/click/" + o[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("  server: " + exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        String answer, type = "application/json";
        int code = 200;
        try {
            if (path.endsWith("/Offer/Qualified/Get")) {
                if (new JSONObject(body).isNull("SessionId")) {
                    code = 403;
                    answer = "{}";
                } else {
                    JSONArray offers = new JSONArray();
                    for (String[] o : OFFERS) offers.put(offer(o));
                    answer = new JSONObject().put("Offers", offers).toString();
                }
            } else if (path.endsWith("/Offer/Featured/Get")) {
                answer = new JSONObject().put("Offer", offer(OFFERS[0])).toString();
            } else if (path.startsWith("/Richmedia/TrackUrlRiderect")) {
                answer = "SUCCESS";
            } else {
                type = "text/html";
                StringBuilder html = new StringBuilder("<html><body><h1>" + path + "</h1>");
                if (path.startsWith("/offerwall"))
                    for (String[] o : OFFERS) html.append("<p><a href=\"/click/").append(o[0]).append("\">").append(o[1]).append("</a></p>");
                answer = html.append("<a href=\"webview:dismissView\">Close</a></body></html>").toString();
            }
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
