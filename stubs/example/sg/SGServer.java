// Stand-in for the SG agent's servers (player ids, account, analytics, leaderboards, push, rewards, pages): one loopback server that keeps what it is sent and answers from it.
package example.sg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.12, port 80 (http) and 443 (https); build/hosts maps the SDK's host names
 * there (-Djdk.net.hosts.file) and start() makes the JVM's default TLS trust its certificate.
 */
public final class SGServer {

    public static final String ADDRESS = "127.0.0.12";
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String PASSWORD = "sg-stand-in";

    private static SGServer running;

    private HttpServer http;
    private HttpsServer https;

    /** What the server was sent, and what it answers from. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> batches = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, String> players = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<String, Date> devices = Collections.synchronizedMap(new HashMap<String, Date>());
    public final Map<String, Map<String, JSONObject>> scores = Collections.synchronizedMap(new HashMap<String, Map<String, JSONObject>>());
    public final Map<String, JSONObject> pushDevices = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public final Map<String, String> messages = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<String, Integer> rewards = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** The one local account: email, pd, an, dob, un, mid, token. */
    public final Map<String, String> account = Collections.synchronizedMap(new HashMap<String, String>());

    /** Starts the server once for this JVM and returns it. */
    public static synchronized SGServer start() throws Exception {
        if (running == null) {
            SGServer server = new SGServer();
            server.open();
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    private void open() throws Exception {
        // One certificate for every name in the hosts file, so that any stand-in server can serve it.
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "build/hosts"));
        File store = new File("target/stand-in.p12");
        if (!store.exists() || store.lastModified() < hosts.lastModified()) {
            store.delete();
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] names = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < names.length; i++) {
                    san.append(names[i].equals("localhost") ? "" : ",dns:" + names[i]);
                }
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "sg",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in",
                    "-ext", san.toString()).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        // Under Robolectric the JVM's TLS runs on Conscrypt, beside which the JDK's own TLS can't
        // start: the server then uses Conscrypt too. The JVM's default TLS trusts the certificate.
        Provider provider = null;
        try {
            Class<?> conscrypt = Class.forName("org.conscrypt.Conscrypt");
            if ((Boolean) conscrypt.getMethod("isAvailable").invoke(null)) {
                provider = (Provider) conscrypt.getMethod("newProvider").invoke(null);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // no Conscrypt: the JDK's TLS serves
        }
        SSLContext ssl = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = provider != null ? TrustManagerFactory.getInstance("PKIX", provider)
                : TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);

        InetAddress address = InetAddress.getByName(ADDRESS);
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + host + path;
        requests.add(line);
        System.out.println("[SG server] " + line);
        int status = 200;
        String type = "application/json";
        Object answer;
        try {
            Map<String, String> form = form(body);
            switch (host + path) {
                case "im.gamestudio.example/i2": answer = playerId(form); break;
                case "im.gamestudio.example/xli": answer = fbLogin(form); break;
                case "im.gamestudio.example/rg3": answer = register(form); break;
                case "im.gamestudio.example/li": answer = login(form); break;
                case "im.gamestudio.example/up": answer = update(form); break;
                case "im.gamestudio.example/drd": answer = firstSeen(form); break;
                case "im.gamestudio.example/rve":
                case "im.gamestudio.example/fp": answer = ok(form.get("email").equals(account.get("email")), "Unknown email"); break;
                case "im.gamestudio.example/lo": answer = logout(form); break;
                case "data.sdk-vendor.example/mtrs": answer = metrics(form); break;
                case "lb.example/rs": answer = recordScore(form); break;
                case "lb.example/lb": answer = leaderboards(form); break;
                case "lb.example/flb": answer = friends(form); break;
                case "pnweb.sdk-vendor.example/device/register": answer = registerDevice(new JSONObject(body)); break;
                case "pn.sdk-vendor.example/device/content":
                    answer = messages.get(new JSONObject(body).optString("cid"));
                    type = "text/html";
                    break;
                case "rv.sdk-vendor.example/rwd": answer = fetchRewards(form); break;
                case "rv.sdk-vendor.example/rwdak": answer = ackRewards(form); break;
                default: answer = page(host, path); type = host.startsWith("graph.") ? "image/png" : "text/html";
            }
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Connection", "close");
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Sends a rich push message's page and returns its content id (cid), as the push console does. */
    public String compose(String title, String message) {
        String cid = "c" + (messages.size() + 1);
        messages.put(cid, "<html><body><h1>" + title + "</h1><p>" + message + "</p></body></html>");
        return cid;
    }

    /** Grants a player (metrics id) rewards that the next /rwd answers until they are acknowledged. */
    public void grant(String mid, int amount) {
        rewards.merge(mid, amount, Integer::sum);
    }

    /** Records a score that another player's game posted (a Facebook player, such as a friend of the local one). */
    public void postScore(String event, String fbId, String fbName, long score) throws JSONException {
        JSONObject entry = new JSONObject().put("fbid", fbId).put("fbname", fbName).put("score", score).put("mid", midFor("fb:" + fbId));
        synchronized (scores) {
            scores.computeIfAbsent(event, k -> new HashMap<String, JSONObject>()).put(fbId, entry);
        }
    }

    // ---- player ids and the local account ----

    private String midFor(String key) {
        synchronized (players) {
            String mid = players.get(key);
            if (mid == null) {
                mid = "mid" + (players.size() + 1);
                players.put(key, mid);
            }
            return mid;
        }
    }

    private JSONObject playerId(Map<String, String> f) throws JSONException {
        devices.putIfAbsent(f.get("deviceCode"), new Date());
        String uid = f.get("extID");
        return new JSONObject().put("status", 1).put("mid", midFor(uid.isEmpty() ? "device:" + f.get("deviceCode") : "fb:" + uid));
    }

    private JSONObject fbLogin(Map<String, String> f) throws JSONException {
        account.put("token", "t-" + f.get("fb_token").hashCode());
        return new JSONObject().put("status", 1).put("mid", midFor("fb:" + f.get("fb_id")))
                .put("token", account.get("token")).put("avatar_name", f.get("real_name"));
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        if (f.get("email").equals(account.get("email"))) {
            return ok(false, "Email already registered");
        }
        account.clear();
        account.put("email", f.get("email"));
        account.put("pd", f.get("pd"));
        account.put("an", f.get("avatar_name"));
        account.put("dob", f.get("dob"));
        account.put("mid", midFor("email:" + f.get("email")));
        return login(f);
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        if (!f.get("email").equals(account.get("email")) || !f.get("pd").equals(account.get("pd"))) {
            return ok(false, "Invalid email or password");
        }
        account.put("token", "t-" + System.nanoTime());
        return new JSONObject().put("status", 1).put("mid", account.get("mid"))
                .put("token", account.get("token")).put("avatar_name", account.get("an"));
    }

    private JSONObject update(Map<String, String> f) throws JSONException {
        boolean known = f.get("mid").equals(account.get("mid")) || players.containsValue(f.get("mid"));
        if (known && f.get("mid").equals(account.get("mid"))) {
            account.put("an", f.get("avatar_name"));
        }
        return ok(known, "Unknown player");
    }

    private JSONObject firstSeen(Map<String, String> f) throws JSONException {
        Date seen = devices.get(f.get("deviceCode"));
        return seen == null ? ok(false, "Unknown device")
                : ok(true, null).put("date", new SimpleDateFormat("MM/dd/yyyy").format(seen));
    }

    private JSONObject logout(Map<String, String> f) throws JSONException {
        boolean known = f.get("token").equals(account.get("token"));
        if (known) {
            account.remove("token");
        }
        return ok(known, "Unknown session");
    }

    private static JSONObject ok(boolean ok, String error) throws JSONException {
        return ok ? new JSONObject().put("status", 1) : new JSONObject().put("status", 0).put("error", error);
    }

    // ---- analytics ----

    private JSONObject metrics(Map<String, String> f) throws Exception {
        byte[] zipped = Base64.getDecoder().decode(f.get("l"));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            JSONObject batch = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String[] p = decrypt(f.get("p")).split("\\|\\|");
            batch.put("game", p[1]);
            batches.add(batch);
        }
        return ok(true, null);
    }

    // ---- leaderboards ----

    private JSONObject recordScore(Map<String, String> f) throws JSONException {
        JSONObject s = new JSONObject(f.get("l"));
        String[] p = f.get("p").split("\\|\\|");
        String player = s.optString("fbId").isEmpty() ? p[0] : s.optString("fbId");
        JSONObject entry = new JSONObject().put("fbid", s.optString("fbId")).put("fbname", s.optString("fbname"))
                .put("score", Long.parseLong(s.getString("sc"))).put("mid", p[0]);
        JSONObject md = s.optJSONObject("md");
        for (int i = 0; md != null && i < md.names().length(); i++) {
            entry.put(md.names().getString(i), md.get(md.names().getString(i)));
        }
        synchronized (scores) {
            Map<String, JSONObject> board = scores.computeIfAbsent(s.getString("en"), k -> new HashMap<String, JSONObject>());
            JSONObject old = board.get(player);
            if (old == null || !"1".equals(p[p.length - 1]) || old.getLong("score") < entry.getLong("score")) {
                board.put(player, entry);
            }
        }
        return ok(true, null);
    }

    private List<JSONObject> ranked(String event, boolean higherFirst, List<String> only) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (scores) {
            for (JSONObject e : scores.getOrDefault(event, new HashMap<String, JSONObject>()).values()) {
                if (only == null || only.contains(e.optString("fbid"))) {
                    list.add(new JSONObject(e.toString()));
                }
            }
        }
        list.sort((a, b) -> Long.compare(a.optLong("score"), b.optLong("score")) * (higherFirst ? -1 : 1));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("rank", i + 1);
        }
        return list;
    }

    private JSONObject leaderboards(Map<String, String> f) throws JSONException {
        JSONObject req = new JSONObject(f.get("l"));
        JSONArray out = new JSONArray();
        JSONArray lbs = req.getJSONArray("lbs");
        for (int i = 0; i < lbs.length(); i++) {
            JSONObject c = lbs.getJSONObject(i).getJSONObject("criteria");
            List<JSONObject> list = ranked(req.getString("en"), "1".equals(c.optString("higher")), null);
            int from = Math.max(0, c.optInt("strank", 1) - 1);
            int to = Math.min(list.size(), from + c.optInt("count", 50));
            out.put(new JSONObject().put("lbsname", lbs.getJSONObject(i).getString("lbsname"))
                    .put("players", new JSONArray(from < to ? list.subList(from, to) : new ArrayList<JSONObject>())));
        }
        return new JSONObject().put("lbs", out);
    }

    private JSONObject friends(Map<String, String> f) throws JSONException {
        JSONObject req = new JSONObject(f.get("l"));
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < req.getJSONArray("fl").length(); i++) {
            ids.add(req.getJSONArray("fl").getString(i));
        }
        return new JSONObject().put("frnds", new JSONArray(ranked(req.getString("en"), true, ids)));
    }

    // ---- push ----

    private JSONObject registerDevice(JSONObject device) throws JSONException {
        boolean valid = device.optString("token").length() > 0 && device.optString("uid").length() > 0;
        if (valid) {
            pushDevices.put(device.getString("token"), device);
        }
        return ok(valid, "token and uid are required");
    }

    // ---- rewards ----

    private JSONObject fetchRewards(Map<String, String> f) throws JSONException {
        int amount = rewards.getOrDefault(f.get("sm"), 0);
        return new JSONObject().put("rewards", String.valueOf(amount)).put("rewards_group_key", f.get("sm") + ":" + amount);
    }

    private JSONObject ackRewards(Map<String, String> f) throws Exception {
        String[] group = decrypt(f.get("p")).split("\\|\\|")[3].split(":");
        rewards.computeIfPresent(group[0], (k, v) -> v - Integer.parseInt(group[1]) > 0 ? v - Integer.parseInt(group[1]) : null);
        return ok(true, null);
    }

    // ---- pages ----

    private Object page(String host, String path) throws Exception {
        if (host.startsWith("pages.publisher.") && path.startsWith("/layer/default/")) {
            return new JSONObject().put("message", path.endsWith("/success") ? "Logged in" : "Login failed, try again").toString();
        }
        if (host.startsWith("pages.gamestudio.") && path.startsWith("/layer/")) {
            return path.endsWith("/out")
                    ? "<html><body><a href=\"/logout\">Log out</a> <a href=\"/cancel\">Cancel</a></body></html>"
                    : "<html><body><a href=\"/login/notoptout\">Log in</a> <a href=\"/login/optout\">Log in, no pop-ups</a>"
                    + " <a href=\"/cancel/notoptout\">Not now</a> <a href=\"/cancel/optout\">Never</a></body></html>";
        }
        if (host.startsWith("mmp.gamestudio.") && path.startsWith("/api/get/")) {
            return "<html><body><div id=\"tiles\"></div><script>"
                    + "function getPackageNames(){location.href='sg://segagameids/'+JSON.stringify([]);}"
                    + "function getTemplateName(){}function paintGameTiles(s){}</script></body></html>";
        }
        if (host.startsWith("graph.")) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) {
                img.setRGB(i % 8, i / 8, 0x3366cc);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return png.toByteArray();
        }
        return null;
    }

    // ---- helpers ----

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(AES_KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
