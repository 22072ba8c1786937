/*
 * Talks to a push server. registerPush sends a device registration as JSON, including a SHA-1 hash
 * of the API key, id, game id and device id, and reports success only on HTTP 200. getPushData
 * posts a content id and returns the response body. Both build their request through the private
 * constructHttpPost and run it synchronously on the calling thread. They catch every exception, so
 * failures come back as false or null.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.os.Build;

import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SGPushHelper {

    private static final String TAG = "SG_PUSH_HELPER : ";

    /**
     * Registers the push details with the push server
     *
     * @return true if the server accepted the registration
     */
    public static boolean registerPush(String registrationId, String deviceId, String matId, String gameId, String apiKey) {

        boolean success = false;

        // A null or empty registration id returns false without any network call.
        if (registrationId != null && registrationId.length() > 0) {
            try {
                // The hash order here is API key, id, game id, device id, which differs from the
                // signatures in the rewards and metrics helpers.
                String tag = String.format("%s%s%s%s", apiKey, matId, gameId, deviceId);

                JSONObject obj = new JSONObject();
                obj.put("uid", deviceId);
                obj.put("os", "android");
                obj.put("token", registrationId);
                obj.put("mid", matId);
                obj.put("name", Build.MODEL);
                obj.put("version", Build.VERSION.RELEASE);
                obj.put("hash", SGSharedUtil.getSHA1(tag));
                obj.put("gameid", gameId);
                obj.put("vid", SGSharedUtil.getAppVersion());

                HttpPost post = constructHttpPost("https://pnweb.sdk-vendor.example/device/register", obj);
                HttpResponse res = SGHttpUtil.execute(post);

                // Any other status, or any exception while building or sending the request, leaves
                // success false.
                if (res.getStatusLine().getStatusCode() == 200) {
                    success = true;
                } else {
                    SGLog.logDebug(TAG, "Push Registration failed, Http Code " + res.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
                SGLog.logDebug(TAG, "Push Registration failed");
                e.printStackTrace();
            }
        }
        return success;
    }

    public static String getPushData(String cid) {

        String htmlData = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("cid", cid);
            HttpPost post = constructHttpPost("http://pn.sdk-vendor.example/device/content", obj);
            HttpResponse res = SGHttpUtil.execute(post);

            // The body is returned only for a 200; other statuses and any exception give null.
            if (res.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = res.getEntity();
                htmlData = SGSharedUtil.getResponseBody(entity);
            } else {
                SGLog.logDebug(TAG, "Push Content fetch failed, Http Code " + res.getStatusLine().getStatusCode());
            }

        } catch (Exception e) {
            SGLog.logDebug(TAG, "Push Content fetch failed");
            e.printStackTrace();
        }

        return htmlData;
    }

    private static HttpPost constructHttpPost(String url, JSONObject JSONPayload) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException {

        String payload = JSONPayload.toString();

        // replace the invalid symbols.
        payload = payload.replace("\\", "");
        // Any '=' in keys or values, such as inside a token, also becomes ':' in the body sent.
        payload = payload.replace("=", ":");

        HttpPost post = null;

        if (payload != null && payload.length() != 0) {
            post = new HttpPost(url);
            post.setHeader("Content-Type", "application/json");
            String payloadContent = new String(payload.getBytes());
            // StringEntity without a charset argument encodes the text as ISO-8859-1 by default.
            StringEntity entity = new StringEntity(payloadContent);
            post.setEntity(entity);
        }

        return post;
    }
}
