// Stand-in for the ad SDK's (cymevia) hashing helper.
package com.cymevia.general.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncoderUtils {
    public static String SHA1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
