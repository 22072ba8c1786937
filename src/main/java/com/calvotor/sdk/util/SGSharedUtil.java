/*
 * Static helpers the SDK uses to check caller input, hash strings, read HTTP response bodies and
 * query device and package details. Each validator returns nothing and either returns normally or
 * throws, so callers run it before doing work and let the exception carry the message.
 * validateScore also has a side effect: it reads and updates the per-event best score kept in an
 * SGSharedVars instance. Hashes are returned as lowercase hex, through convertToHex for SHA-1 and
 * MD5 and through byteArrayToHexString for HMAC-SHA1. The app version is a static field that
 * starts as "1.0" and is overwritten by the SGSharedVars constructor with the installed package's
 * versionName.
 */
package com.calvotor.sdk.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AndroidException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SGSharedUtil is a utility class with all utility helper functions.
 * 
 */
public class SGSharedUtil {

    private static final String TAG = "SG_SHARED_UTIL : ";
    /**
     * Upper bound on the whole email string, checked before the @ and domain checks.
     */
    private static final int EMAIL_LENGTH = 254;
    /**
     * Longest real name or avatar name kept by validateSegaRegistrationParams; longer values are
     * cut to this many characters, not rejected.
     */
    private static final int DATA_LENGTH = 100;
    /**
     * Static, so one value is shared by every caller in the process until setAppVersion replaces
     * it.
     */
    private static String appVersion = "1.0";

    public static void validateActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Activity cannot be null");
        }

        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException(
                    "Activity should be an instance of Activity");
        }
    }

    public static void validateContext(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("Context cannot be null");
        }

        // Only Activity and Service contexts pass, so an application context is rejected here even
        // though it is non-null.
        if ((!(ctx instanceof Activity)) && (!(ctx instanceof Service))) {
            throw new IllegalArgumentException(
                    "Context should be an activity context or service context");
        }
    }

    public static void validateSegaIDParams(String emailId, String password) {
        validateEmailID(emailId);

        if (password == null) {
            throw new NullPointerException("Password cannot be null");
        }

        // The trim() test rejects whitespace-only passwords such as "   ", but a non-blank
        // password keeps its surrounding spaces.
        if (password.length() == 0 || password.trim().length() == 0) {
            throw new IllegalArgumentException("Password cannot be empty");
        }
    }

    public static void validateSegaRegistrationParams(JSONObject userInfo) {
        if (userInfo == null || userInfo.length() == 0) {
            throw new NullPointerException("User Info cannot be null OR empty");
        }
        // optString returns "" for a missing key, so an absent field reaches the checks below as
        // an empty string rather than null.
        String realName = userInfo.optString("un");
        String avatarName = userInfo.optString("an");
        String password = userInfo.optString("pd");
        String email = userInfo.optString("email");
        String dob = userInfo.optString("dob");
        String subTopicList = userInfo.optString("subTopicList");
        
        // A missing "email" or "pd" entry therefore fails here as an empty value, with an
        // IllegalArgumentException from validateEmailID or from the password check.
        validateSegaIDParams(email, password);
        
        if (dob.length() == 0) {
            throw new IllegalArgumentException("DOB cannot be empty");
        }

        // Accepts a month of 1 to 12 and a day of 1 to 31, each with an optional leading zero,
        // plus a four-digit year. For example "7/4/1990" and "07/04/1990" both match, while
        // "1990-07-04" or "13/01/1990" throw.
        String regex = "^((0?[1-9]|1[012])/(0?[1-9]|[12][0-9]|3[01])/\\d\\d\\d\\d)$";
        if ((dob.length() > 0) && !dob.matches(regex)) {
            throw new IllegalArgumentException("Invalid date. Enter date in MM/DD/YYYY format");
        }

        // Names are optional: an empty or missing name is skipped, but a whitespace-only one is
        // rejected.
        if (realName.length() > 0) {
            if (realName.trim().length() == 0) {
                throw new IllegalArgumentException("real name cannot be empty");
            } else {
                try {
                    // The truncated value is written back into the caller's userInfo. For example,
                    // a 150-character name is stored as its first 100 characters.
                    if (realName.length() > DATA_LENGTH) {
                        realName = realName.substring(0, DATA_LENGTH);
                    }
                    userInfo.put("un", realName);
                } catch (JSONException e) {

                }
            }
        }
        if (avatarName.length() > 0) {
            if (avatarName.trim().length() == 0) {
                throw new IllegalArgumentException("avatar name cannot be empty");
            } else {
                try {
                    if (avatarName.length() > DATA_LENGTH) {
                        avatarName = avatarName.substring(0, DATA_LENGTH);
                    }
                    userInfo.put("an", avatarName);
                } catch (JSONException e) {

                }
            }
        }

        // Like the names, the sub-topic list may be absent but must not be only whitespace.
        if ((subTopicList.length() > 0) && (subTopicList.trim().length() == 0)) {
            throw new IllegalArgumentException("Sub topic list cannot be empty");
        }
    }
    
    public static void validateEmailID(String email) {
        if (email == null) {
            throw new NullPointerException("email cannot be null");
        } 

        if (email.length() == 0 || email.trim().length() == 0) {
            throw new IllegalArgumentException("email cannot be empty");
        } else if (email.length() > EMAIL_LENGTH) {
            throw new IllegalArgumentException(
                    "Email ID exceeds permissible limit of " + EMAIL_LENGTH);
        }

        int atIndex = email.lastIndexOf("@");
        if (atIndex == -1) {
            throw new IllegalArgumentException(
                    "Invalid Email ID. Does not contain @ sign");
        }

        String domain = email.substring(atIndex + 1);
        if (!domain.contains(".")) {
            throw new IllegalArgumentException(
                    "Invalid Email ID. Domain name format invalid");
        }
    }

    public static void validateBundle(Bundle bundle)
            throws PackageManager.NameNotFoundException {

        // Checks run in a fixed order, each with its own exception type: a null bundle gives
        // NullPointerException, a missing key gives NameNotFoundException, and a null or empty
        // value gives InvalidParameterException.
        if (bundle == null) {
            throw new NullPointerException(
                    "No meta tag for sega_api_key,sega_game_id in Android Manifest File");
        } else if (!bundle.containsKey("com.calvotor.sdk.agent.fb_id")) {
            throw new PackageManager.NameNotFoundException(
                    "Meta Tag for key:fb_app_id is not present in Android manifest file.");
        } else if (bundle.get("com.calvotor.sdk.agent.fb_id") == null
                || bundle.get("com.calvotor.sdk.agent.fb_id").toString().length() == 0) {
            throw new InvalidParameterException("Invalid fb_app_id key in manifest");
        }

    }

    public static boolean isOnline(Context ctx) {
        boolean isOnline = false;
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports online only when there is an active network that is connected. A missing
        // ConnectivityManager or an absent or connecting network yields false.
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isOnline = true;
            }
        }

        return isOnline;
    }

    public static void validateScore(String event, long score,
            SGSharedVars sharedVars) throws AndroidException {

        // Scores must be positive and must strictly exceed the stored best for the same event.
        // getLongKey defaults to 0, so the first positive score for an event always passes. For
        // example, with 50 stored a score of 50 throws and 51 is saved as the new best.
        if (score <= 0) {
            throw new AndroidException(
                    "Invalid score. Value should be greater than zero");
        } else if (sharedVars.getLongKey("sg_lb_event_" + event) >= score) {
            throw new AndroidException(
                    "Invalid score. Value should be higher than previous score for the same event");
        } else {
            // Saving happens only on success, so a rejected score leaves the stored best
            // unchanged.
            sharedVars.storeLongValue("sg_lb_event_" + event, score);
        }
    }

    public static String getSHA1(String inputString) {
        if (inputString == null || inputString.length() == 0) {
            throw new IllegalArgumentException();
        }
        byte[] sha1hash = null;
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char as one byte, so the string length equals the byte count
            // passed here.
            md.update(inputString.getBytes("ISO-8859-1"), 0, inputString.length());
            sha1hash = new byte[inputString.length()];
            // digest() returns a new 20-byte array. If any exception is caught above, sha1hash
            // stays null and the method returns null instead of throwing.
            sha1hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            SGLog.logError(TAG, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            SGLog.logError(TAG, e.getMessage());
        } catch (Exception e) {
            SGLog.logError(TAG, e.getMessage());
        }
        if (sha1hash != null) {
            result = convertToHex(sha1hash);
        }

        // Result is 40 lowercase hex characters, or null if hashing failed.
        return result;

    }

    /**
     * Works like getSHA1 but with MD5, giving 32 hex characters, or null after a logged failure.
     */
    public static String getMD5(String inputString) {
        if (inputString == null || inputString.length() == 0) {
            throw new IllegalArgumentException();
        }

        byte[] md5hash = null;
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(inputString.getBytes("ISO-8859-1"), 0, inputString.length());
            md5hash = new byte[inputString.length()];
            md5hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            SGLog.logError(TAG, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            SGLog.logError(TAG, e.getMessage());
        } catch (Exception e) {
            SGLog.logError(TAG, e.getMessage());
        }
        if (md5hash != null) {
            result = convertToHex(md5hash);
        }
        return result;

    }

    /**
     * Unlike getSHA1 and getMD5, this method encodes both key and input as UTF-8 and passes
     * exceptions to the caller instead of logging them. The 20-byte MAC becomes 40 hex characters.
     */
    public static String getHMACSHA1(String inputString, String keyString)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException {

        SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"),  "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);

        byte[] bytes = mac.doFinal(inputString.getBytes("UTF-8"));

        return byteArrayToHexString(bytes);
    }

    // Outputs the bytes as hex digits
    public static String byteArrayToHexString(byte[] bytes) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Long.toString drops leading zeros, so bytes below 0x10 are padded first. For example
            // 0x05 becomes "05" instead of "5".
            if ((bytes[i] & 0xff) < 0x10) {
                buffer.append("0");
            }
            buffer.append(Long.toString(bytes[i] & 0xff, 16));
        }
        return buffer.toString();
    }

    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The & 0x0F removes the sign bits that >>> brings in from the int-promoted byte. For
            // example, byte 0xAB (-85) gives a high nibble of 10, written as 'a'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if (halfbyte >= 0 && halfbyte <= 9) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                // Switches to the low nibble for the second pass. The loop runs exactly twice per
                // byte because two_halfs is 0 and then 1 in the test, so 0xAB becomes "ab".
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String getResponseBody(final HttpEntity entity) throws IOException,
            ParseException {

        // A null content stream yields an empty body rather than an exception.
        InputStream instream = entity.getContent();
        String body;

        if (instream == null) {
            body = "";
        } else {

            // getContentLength returns -1 when the length is unknown, which passes this check. The
            // body is then read fully into memory.
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                instream.close();
                throw new IllegalArgumentException(
                        "HTTP entity too large to be buffered in memory");
            }
            String charset = getContentCharSet(entity);
            if (charset == null) {
                // Falls back to ISO-8859-1 when the Content-Type header gives no charset.
                charset = "ISO-8859-1";
            }
            Reader reader;
            try {
                reader = new InputStreamReader(instream, charset);
            } catch (UnsupportedEncodingException e) {
                // The stream is closed here because no reader yet owns it to close it in the
                // finally below.
                instream.close();
                throw e;
            }
            StringBuilder buffer = new StringBuilder();
            try {
                char[] tmp = new char[1024];
                int l;
                while ((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
            } finally {
                reader.close();
            }
            // Called after the reader is closed, to release whatever the entity still holds.
            entity.consumeContent();
            body = buffer.toString();

        }
        return body;
    }

    private static String getContentCharSet(final HttpEntity entity)
            throws ParseException {

        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {

            // Only the first element of the Content-Type header is searched for a charset
            // parameter. For example "text/html; charset=UTF-8" yields "UTF-8".
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }
    
    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(
                ctx.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context ctx) {
        PackageManager pm = ctx.getApplicationContext()
                .getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(
                    ctx.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing
        }
        // If the package lookup fails, the label falls back to the literal "(unknown)".
        String applicationName = (String) (ai != null ? pm
                .getApplicationLabel(ai) : "(unknown)");
        
        return applicationName;
    }
    
    public static void setAppVersion(String version) {
        // Called by the SGSharedVars constructor with the installed versionName, which replaces
        // the "1.0" default for every later getAppVersion call.
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }
    

}
