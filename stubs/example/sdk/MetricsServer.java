// Stand-in for the HLSDK metrics server (https://sdk.example/metrics-k.php), which can't be had: a
// loopback HTTP server that takes the POSTs, decodes their Base64 and gzip body, keeps the JSON
// payloads and prints the events each one carries.
package example.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsServer
{
    /** Each payload received, as the JSON text the SDK built. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer sServer = null;

    /**
     * Starts listening on 127.0.0.1 at the given port (0 picks a free one) and returns the port.
     */
    public static synchronized int start(int port) throws Exception
    {
        stop();
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/metrics-k.php", exchange -> {
            int status = 200;
            try (InputStream body = exchange.getRequestBody())
            {
                byte[] gzip = Base64.getDecoder().decode(body.readAllBytes());
                String payload = new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), "UTF-8");
                received.add(payload);
                System.out.println("metrics server < " + describe(new JSONObject(payload)));
            }
            catch (Exception e)
            {
                status = 400;
                System.out.println("metrics server < bad request: " + e);
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        sServer.start();
        return sServer.getAddress().getPort();
    }

    public static synchronized void stop()
    {
        if (sServer != null) sServer.stop(0);
        sServer = null;
    }

    private static String describe(JSONObject payload)
    {
        StringBuilder text = new StringBuilder("yes".equals(payload.optString("ping")) ? "ping" : "events");
        text.append(" session ").append(payload.optString("session_id")).append(':');
        JSONArray events = payload.optJSONArray("l");
        for (int i = 0; events != null && i < events.length(); i++)
        {
            JSONObject event = events.optJSONObject(i);
            text.append(' ').append(event.optString("e"));
            if (event.has("p")) text.append(event.opt("p"));
        }
        return text.toString();
    }
}
