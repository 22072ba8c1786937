/*
 * Builds signed metrics upload requests and reports the current network type. constructHttpPost
 * turns an event JSON into a gzip-compressed, Base64 form field. It signs that field with a SHA-1
 * of the id, game id, payload length and API key, plus an AES-encrypted copy of the same facts.
 * encreptAsAES, which the rewards and metrics code in this package both use, keys AES with the MD5
 * of a passphrase and returns hex. getUserNetworkType stands apart and queries
 * ConnectivityManager; the class holds no state.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvotor.sdk.lib.util.Base64Coder;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class SGMetricsHelper {

    private static final String TAG = "SG_METRICS_HELPER : ";

    /**
     * compress payload data to GZIP format
     * 
     * @param payLoad : bytes to be compressed
     * @return byte[] : gzip compressed bytes, or null on failure
     */
    private static byte[] compressASGZip(byte[] payLoad) {

        byte[] bGZipped = null;

        // Null input throws instead of returning null, so a null result means only an I/O failure.
        if (payLoad == null) {
            throw new IllegalArgumentException();
        }

        try {
            ByteArrayOutputStream bGZippedString = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bGZippedString);
            gzipOutputStream.write(payLoad);
            // Closing the gzip stream before reading the buffer writes the remaining deflate data
            // and the gzip trailer; reading first would give a truncated archive.
            gzipOutputStream.close();

            bGZipped = bGZippedString.toByteArray();
            bGZippedString.close();

        } catch (IOException e) {
            SGLog.logError(TAG, e.getMessage());
        }
        return bGZipped;
    }

    /**
     * encrypt the string with the shared AES key
     * 
     * @param segaKey : key, hashed with MD5 to form the AES key
     * @param segaString : data to encrypt
     * @return String : encrypted data in hex, or null on failure
     */
    static String encreptAsAES(String segaKey, String segaString) {

        byte[] bEncreptStr = null;
        try {
            // An MD5 digest is 16 bytes, so the key is AES-128. If getMD5 returned null,
            // SecretKeySpec throws IllegalArgumentException, which the catch below logs, and the
            // method then returns null.
            final SecretKeySpec skeySpec = new SecretKeySpec(getMD5(segaKey), "AES");
            // The bare "AES" transformation leaves the mode and padding to the provider's default.
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            bEncreptStr = cipher.doFinal(segaString.getBytes());

        } catch (Exception e) {
            SGLog.logError(TAG, e.getMessage());
        }

        if (bEncreptStr != null) {
            return SGSharedUtil.convertToHex(bEncreptStr);
        }
        return null;
    }

    /**
     * hash the key with MD5
     * 
     * @param encreptKey : key to hash
     * @return byte[] : MD5 digest, or null on failure
     */
    private static byte[] getMD5(String encreptKey) {
        byte[] thedigest = null;
        try {
            byte[] bytesOfMessage = encreptKey.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            thedigest = md.digest(bytesOfMessage);
        } catch (Exception e) {
        }
        // Any failure is swallowed and yields null, which makes encreptAsAES return null as well.
        return thedigest;
    }

    public static HttpPost constructHttpPost(JSONObject joEvent, SGSharedVars sharedVars) {

        String event = joEvent.toString();
        // Backslashes are stripped (an escaped "\/" becomes "/"), and every '=' becomes ':',
        // including those inside values, before compression.
        event = event.replace("\\", "");
        event = event.replace("=", ":");

        HttpPost post = null;

        if (event != null && event.length() != 0) {
            post = new HttpPost("http://data.sdk-vendor.example/mtrs");
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");

            // The pipeline is JSON text, then gzip, then Base64. The length of this Base64 string,
            // before URL encoding, is what the hash and the AES plaintext embed; for example, a
            // 40-character string puts 40 into both.
            String tempString = new String(Base64Coder.encode((compressASGZip(event.getBytes()))));
            String metricsId = sharedVars.getKey("mat_id");
            // The h input joins the "mat_id" value, the game id, "1.0android", the length and the
            // API key without separators, while p carries the id, game id and length separated by
            // "||".
            String hashString                      =  String.format("%s%s1.0android%d%s",metricsId, sharedVars.getSegaGameId(),tempString.length(), sharedVars.getSegaAPIKey());
            String aesString                       =  String.format("%s||%s||1.0||android||%d",metricsId, sharedVars.getSegaGameId() , tempString.length());
            // Only l is URL-encoded, since Base64 output can contain '+', '/' and '='.
            String reuqestString                  = String.format("l=%s&h=%s&p=%s",URLEncoder.encode(tempString),SGSharedUtil.getSHA1(hashString) ,
                                                                   SGMetricsHelper.encreptAsAES("AES_KEY_PLACEHOLDER", aesString));
            try {
                StringEntity ent = new StringEntity(reuqestString);
                post.setEntity(ent);
            } catch (UnsupportedEncodingException e) {
                // If StringEntity rejects the encoding, the post is returned without a body.
                SGLog.logError(TAG, "Unsupported Encoding" + e.getMessage());
            }
        }

        return post;
    }

    public static byte getUserNetworkType(Context ctx) {

        // The result is 0 for Wi-Fi, 1 for mobile and -1 for neither. Wi-Fi is checked first, so
        // when both are connected the result is 0.
        byte networkType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device does not support, hence the
        // null checks.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
            networkType = 0;
        } else {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                networkType = 1;
            } else {
                networkType = -1;
            }
        }
        return networkType;
    }
}
