package com.solvefen.lib.propeller;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcelable;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;
import com.turbomanage.httpclient.RequestLogger;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Collection of static utility methods */
public final class PropellerSDKUtil {
    /** Default log tag */
    public static final String PSDK_LOG_TAG = "PropellerSDK";
    /** Offset into stack trace up to main logging method; used for method/line number indication */
    private static final int PSDK_LOG_STACK_TRACE_DEPTH_OFFSET = 3;

    /* Memory info */
    private static final Debug.MemoryInfo MEMORY_INFO = new Debug.MemoryInfo();

    // HTTP Request Method
    public enum HttpRequestMethod { DELETE, GET, POST, PUT }
    // Log levels
    public enum LogLevel { ERROR, WARN, INFO, DEBUG, VERBOSE }

    /** Notification small icon resource id */
    private static int sNotificationSmallIconResId;
    /** Notification large icon bitmap */
    private static Bitmap sNotificationLargeIconBitmap;

    /** Local notification receiver class */
    private static java.lang.Class<?> sLocalNotificationReceiverClass;
    /** Notification activity class */
    private static java.lang.Class<?> sNotificationActivityClass;

    /** Private constructor */
    private PropellerSDKUtil() {
        // The constructor always throws, so even reflection cannot create an instance of this
        // static-only class.
        super();

        throw new AssertionError("Cannot instantiate " + this.getClass().getSimpleName());
    } // PropellerSDKUtil()

    /**
     * Flag to determine if we are running a debug build or not
     */
    public static boolean isDebugBuild() {
        // Constant false; callers that branch on it always take the non-debug path.
        return false;
    } // isDebugBuild()

    /* Logging operations */

    /**
     * Write out an exception log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param e Throwable cause
     */
    public static boolean log(LogLevel level, Throwable e) {
        return log(level, null, e, null, 1);
    } // log()

    /**
     * Write out an exception log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param e Throwable cause
     * @param message Additional message data
     */
    public static boolean log(LogLevel level, Throwable e, String message) {
        return log(level, null, e, message, 1);
    } // log()

    /**
     * Write out an exception log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param e Throwable cause
     * @param message Additional message data
     * @param stackTraceLavel Additional stack trace level (starts with 0) for method logging
     */
    public static boolean log(LogLevel level, Throwable e, String message, int stackTraceLavel) {
        // Adds this wrapper's frame to the caller-supplied level.
        return log(level, null, e, message, stackTraceLavel + 1);
    } // log()

    /**
     * Write out an exception log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param tag Optional alternate TAG
     * @param e Throwable cause
     * @param message Additional message data
     * @param stackTraceLevel Additional stack trace level (starts with 0) for method logging
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean log(LogLevel level, String tag, Throwable e, String message, int stackTraceLevel) {
        boolean logged = false;
        // A null throwable logs nothing and returns false, even if a message is given.
        if (e != null) {
            String logMessage = "";
            logMessage += e.getClass().getSimpleName();
            String exceptionMessage = e.getMessage();
            if (!TextUtils.isEmpty(exceptionMessage)) {
                logMessage += "\n";
                logMessage += exceptionMessage;
            } // if
            if (!TextUtils.isEmpty(message)) {
                logMessage += "\n";
                logMessage += message;
            }
            // The extra +1 accounts for this overload's own frame.
            logged = log(level, tag, logMessage, stackTraceLevel + 1);
        } // if
        return logged;
    } // log()

    /**
     * Write out a regular log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     */
    public static boolean log(LogLevel level) {
        return log(level, null, 1);
    } // log()

    /**
     * Write out a regular log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param message Additional message data
     */
    public static boolean log(LogLevel level, String message) {
        return log(level, message, 1);
    } // log()

    /**
     * Write out a regular log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param message Additional message data
     * @param stackTraceLevel Additional stack trace level (starts with 0) for method logging
     */
    public static boolean log(LogLevel level, String message, int stackTraceLevel) {
        // The (String) cast picks the tag/message overload instead of the Throwable one.
        return log(level, (String)null, message, stackTraceLevel + 1);
    } // log()

    /**
     * Write out a regular log
     * Both the log required state and details are collected
     *
     * @param level Required log level
     * @param tag Optional alternate TAG
     * @param message Additional message data
     * @param stackTraceLevel Additional stack trace level (starts with 0) for method logging
     */
    public static boolean log(LogLevel level, String tag, String message, int stackTraceLevel) {
        boolean logged = false;
        if (level == null) {
            // Do Nothing
        } else {
            String logTag = PSDK_LOG_TAG;
            if (!TextUtils.isEmpty(tag)) {
                logTag = tag;
            }
            String logMessage = getLogString(message, stackTraceLevel + 1);
            if (logMessage != null) {
                // Caution: Logger calls can have side effects of altering offsets
                switch (level) {
                    case ERROR:
                        if (Log.isLoggable(logTag, Log.ERROR)) {
                            Log.e(logTag, logMessage);
                        } // if
                        break;
                    case WARN:
                        if (Log.isLoggable(logTag, Log.WARN)) {
                            Log.w(logTag, logMessage);
                        } // if
                        break;
                    case INFO:
                        if (Log.isLoggable(logTag, Log.INFO)) {
                            Log.i(logTag, logMessage);
                        } // if
                        break;
                    case DEBUG:
                        if (Log.isLoggable(logTag, Log.DEBUG)) {
                            Log.d(logTag, logMessage);
                        } // if
                        break;
                    case VERBOSE:
                        if (Log.isLoggable(logTag, Log.VERBOSE)) {
                            // Verbose messages are not written out
                        } // if
                        break;
                } // switch
                // logged is true even when Log.isLoggable filtered the message out or the level is
                // VERBOSE. It only means a log string could be built.
                logged = true;
            } // if
        } // if
        return logged;
    } // log()

    /**
     * Get a caller identification string
     * @param message Optional message to add to caller identification
     * @return Caller identification string
     */
    public static String getLogString(String message) {
        return getLogString(message, 1);
    } // getLogString()

    /**
     * Get a caller identification string
     * @param message Optional message to add to caller identification
     * @param stackTraceLevel Additional stack trace level (starts with 0) for method logging
     * @return Caller identification string
     */
    public static String getLogString(String message, int stackTraceLevel) {
        String s = null;
        // Negative levels are treated as 0, so the index is never below the fixed offset.
        if (stackTraceLevel < 0) {
            stackTraceLevel = 0;
        } // if
        int stackTraceDepth = PSDK_LOG_STACK_TRACE_DEPTH_OFFSET + stackTraceLevel;
        // Stack index = fixed offset + caller level; offset 3 skips the Java stack-trace frames
        // plus this method and the log() chain. Each wrapper adds 1 so that the reported frame
        // stays the original caller.
        StackTraceElement[] stackElement = Thread.currentThread().getStackTrace();
        int stackDepth = stackElement.length;
        if (stackDepth != 0) {
            // Clamps an oversized level to the outermost frame, so a large stackTraceLevel never
            // indexes past the array.
            if (stackTraceDepth >= stackDepth) {
                stackTraceDepth = stackDepth - 1;
            } // if
            StackTraceElement stackTraceElement = stackElement[stackTraceDepth];
            String methodName = stackTraceElement.getMethodName();
            // Frames whose method name contains '$' are skipped and the next deeper frame is used,
            // so a call from an anonymous or synthetic method reports the real method. When the
            // last frame also contains '$', the loop stops at that last frame.
            while (methodName.contains("$")) {
                if (stackTraceDepth >= stackDepth - 1) {
                    stackTraceDepth = stackDepth - 1;
                    break;
                } // if
                ++stackTraceDepth;
                stackTraceElement = stackElement[stackTraceDepth];
                methodName = stackTraceElement.getMethodName();
            } // while
            String className = stackTraceElement.getClassName();
            // Keeps only the simple class name; "com.a.B$C" becomes "B$C". Output looks like
            // "B.run:(42)" with the message on the next line.
            int index = className.lastIndexOf('.');
            if (index != -1) {
                className = className.substring(index + 1);
            } // if
            int lineNumber = stackTraceElement.getLineNumber();

            s = "";
            s += className;
            s += ".";
            s += methodName;
            s += ":(";
            s += lineNumber;
            s += ")";

            if (!TextUtils.isEmpty(message)) {
                s += "\n";
                s += message;
            } // if
        } // if
        return s;
    } // getLogString()

    /**
     * Bitmap from Base64 string
     * @param encodedImage Base64 encoded image
     * @return Decoded image
     */
    @SuppressWarnings("SameParameterValue")
    public static Bitmap getBitmapFromBase64String(String encodedImage) {
        Bitmap bitmap = null;
        // Decode
        if (!TextUtils.isEmpty(encodedImage)) {
            byte[] byteArray = Base64.decode(encodedImage, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } // if
        return bitmap;
    } // getBitmapFromBase64String()

    /**
     * Convert a bitmap to 1-bit per pixel b&w bitmap
     *
     * @param bitmap Original bmp
     * @return 1 bit per pixel version of bmp on success; null on failure
     */
    public static Bitmap get1BppBitmap(Bitmap bitmap) {
        Bitmap bitmap1bpp = null;
        if ((bitmap != null) && !bitmap.isRecycled()) {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            // Returns null for a null or recycled source. Otherwise the source is left untouched
            // and a new bitmap is returned.
            bitmap1bpp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            Paint paint = new Paint();
            paint.setColorFilter(colorMatrixColorFilter);
            Canvas canvas = new Canvas(bitmap1bpp);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // Threshold pass: after the desaturation the pixel is grey, so its blue byte stands
            // for its brightness. Values 0..127 become black and 128..255 become white, e.g. 0x80
            // gives white. The result is still ARGB_8888 in memory; only the colours are reduced
            // to two. getPixel and setPixel run once per pixel, so the cost grows with width times
            // height.
            for (int h = 0; h < bmpHeight; ++h) {
                for (int w = 0; w < bmpWidth; ++w) {
                    int pixel = bitmap1bpp.getPixel(w, h);
                    int b = pixel & 0xff;
                    if (b < 128) {
                        // Black
                        bitmap1bpp.setPixel(w, h, Color.BLACK);
                    } else {
                        // White
                        bitmap1bpp.setPixel(w, h, Color.WHITE);
                    } // else
                } // for
            } // for
        } // if
        return bitmap1bpp;
    } // get1BppBitmap()

    /**
     * Convert dips to px
     * @param context Context
     * @param dips Dips value
     * @return Converted px value; Value < 0 on failure
     */
    public static float dipsToPx(Context context, float dips) {
        float px = -1;
        if (context != null) {
            px = dipsToPx(context.getResources(), dips);
        } // if
        return px;
    } // dipsToPx

    /**
     * Convert dips to px
     * @param resources Resources
     * @param dips Dips value
     * @return Converted px; Value < 0 on failure
     */
    public static float dipsToPx(Resources resources, float dips) {
        float px = -1;
        if (resources != null) {
            px = dipsToPx(resources.getDisplayMetrics(), dips);
        } // if
        return px;
    } // dipsToPx()

    /**
     * Convert dips to px
     * @param displayMetrics Display metrics
     * @param dips Dips value
     * @return Converted px; Value < 0 on failure
     */
    public static float dipsToPx(DisplayMetrics displayMetrics, float dips) {
        float px = -1;
        // Negative input gives -1, the shared failure value, so callers cannot tell a valid 0 from
        // an error by sign alone. Example: 10 dip at density 2.0 gives 20 px.
        if ((displayMetrics != null) && !(dips < 0)) {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, displayMetrics);
        } // if
        return px;
    } // dipsToPx()

    /**
     * Convert pixels unit size to scale-independent pixels unit size
     * @param context Context
     * @param px Pixel unit size to convert
     * @return scaled pixels (sp) unit size; < 0 on error
     */
    public static float pxToSp(Context context, float px) {
        float sp = -1;
        if (context != null) {
            sp = pxToSp(context.getResources(), px);
        } // if
        return sp;
    } // pxtoSp()

    /**
     * Convert pixels unit size to scale-independent pixels unit size
     * @param resources Resources
     * @param px Pixel unit size to convert
     * @return scaled pixels (sp) unit size; < 0 on error
     */
    public static float pxToSp(Resources resources, float px) {
        float sp = -1;
        if (resources != null) {
            sp = pxToSp(resources.getDisplayMetrics(), px);
        } // if
        return sp;
    } // pxToSp()

    /**
     * Convert pixels unit size to scale-independent pixels unit size
     * @param displayMetrics Display metrics
     * @param px Pixel unit size to convert
     * @return scaled pixels (sp) unit size; < 0 on error
     */
    public static float pxToSp(DisplayMetrics displayMetrics, float px) {
        float sp = -1;
        if ((displayMetrics != null) && !(px < 0)) {
            // Example: 30 px at scaledDensity 1.5 gives 20 sp. A negative px returns -1.
            sp = px / displayMetrics.scaledDensity;
        } // if
        return sp;
    } // pxToSp()

    /* Networking helpers */

    /**
     * Check to see if there is an active network connection
     * @param context Context
     * @return true if there is a network connection; otherwise false
     */
    public static boolean hasNetworkConnection(Context context) {
        // Throws if context is null, since there is no guard before getSystemService.
        boolean hasNetworkConnection = true;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo == null) || !networkInfo.isConnected()) {
            log(LogLevel.WARN, "No active network connection found");
            hasNetworkConnection = false;
        } // if
        return hasNetworkConnection;
    } // hasNetworkConnection()

    /**
     * Get the URL data
     * @param url Web address
     * @return <url data> on success; otherwise null
     */
    public static String getBaseUrl(Uri url) {
        String urlData = null;
        String scheme = null;
        String authority = null;
        if (url != null) {
            scheme = url.getScheme();
            authority = url.getEncodedAuthority();
            urlData = "";
            if (scheme != null) {
                urlData += scheme;
                urlData += "://";
            } // if
            if (authority != null) {
                urlData += authority;
            } // if
        } // if
        return urlData;
    } // getBaseUrl

    /**
     * Get the URL path
     * @param url Web address
     * @return <path>[/<segment>] on success; otherwise null
     */
    public static String getUrlPath(Uri url) {
        String urlData = null;
        if (url != null) {
            List<String> pathSegmentList = url.getPathSegments();
            if (pathSegmentList != null) {
                // Decoded segments are rejoined with '/'. "/a//b/" gives "/a/b" because empty
                // segments are not returned, and a root path gives "".
                urlData = "";
                for (String segment : pathSegmentList) {
                    urlData += "/";
                    urlData += segment;
                } // for
            } // if
        } // if
        return urlData;
    } // getUrlPath()

    /* HTTP operations */
    public static AsyncHttpClient getHttpClient(Context context, String baseUrl) {
        AndroidHttpClient httpClient = new AndroidHttpClient(context, baseUrl);
        // Update timeouts
        httpClient.setConnectionTimeout(45000);
        httpClient.setReadTimeout(45000);
        // Update retry count
        httpClient.setMaxRetries(3);
        // Logging
        if (!PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
            RequestLogger requestLogger = new RequestLogger() {
                @Override
                public boolean isLoggingEnabled() {
                    return false;
                }
                @Override
                public void log(String msg) {/**/}
                @Override
                public void logRequest(HttpURLConnection uc, Object content) throws IOException {/**/}
                @Override
                public void logResponse(HttpResponse res) {/**/}
            };
            httpClient.setRequestLogger(requestLogger);
        } // if
        return httpClient;
    } // getHttpClient()

    /* Notification management */

    /**
     * Post a system notification
     *
     * @param context Context
     * @param intent Destination intent (e.g. resident activity)
     * @param smallIconId Small icon resource id
     * @param ticker Text to display in the notification bar initially
     * @param largeIcon Large icon bitmap
     * @param title Notification title
     * @param text Notification text
     * @param number Number of messages/commands
     *
     * @return true
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean postNotification(Context context, Intent intent, int smallIconId, String ticker,
                                    Bitmap largeIcon,
                                    String title, String text, int number) {
        // Below API 11 the compat builder is used, and from API 11 the framework builder is used.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
                postNotification1(context, intent, smallIconId, ticker, largeIcon,
                        title, text, number)
            : postNotification11(context, intent, smallIconId, ticker, largeIcon,
                title, text, number);
    } // postNotification()

    /**
     * Post a system notification
     *
     * @param context Context
     * @param intent Destination intent (e.g. resident activity)
     * @param smallIconId Small icon resource id
     * @param ticker Text to display in the notification bar initially
     * @param largeIcon Large icon bitmap
     * @param title Notification title
     * @param text Notification text
     * @param number Number of messages/commands
     *
     * @return true
     */
    @SuppressWarnings("deprecation")
    private static boolean postNotification1(Context context, Intent intent, int smallIconId, String ticker,
                                     Bitmap largeIcon,
                                     String title, String text, int number) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(ticker);
        builder.setSmallIcon(smallIconId);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(largeIcon);
        builder.setNumber(number);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Default alert options
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Notification.PRIORITY_DEFAULT is a framework constant used with the compat builder; its
        // value equals the compat one.
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        if (intent != null) {
            int requestCode = 0;
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // API 19 only: the existing PendingIntent is cancelled before it is recreated with
            // FLAG_UPDATE_CURRENT. With request code 0, every notification shares one
            // PendingIntent slot, so the newest intent replaces the older extras.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // On KITKAT, cancel the pending intent first
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
                pendingIntent.cancel();
            } // if
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
            builder.setContentIntent(contentIntent);
        } // if
        NotificationManager notificationManager = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed tag (class name) and id 0, so each post replaces the previous notification rather
        // than stacking. clearNotifications cancels this same tag/id pair.
        notificationManager.notify(PropellerSDK.class.getName(), 0, builder.build());
        return true;
    } // postNotification1()

    /**
     * Post a system notification
     *
     * @param context Context
     * @param intent Destination intent (e.g. resident activity)
     * @param smallIconId Small icon resource id
     * @param ticker Text to display in the notification bar initially
     * @param largeIcon Large icon bitmap
     * @param title Notification title
     * @param text Notification text
     * @param number Number of messages/commands
     *
     * @return true
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private static boolean postNotification11(Context context, Intent intent, int smallIconId, String ticker,
                                      Bitmap largeIcon,
                                      String title, String text, int number) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(ticker);
        builder.setSmallIcon(smallIconId);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Default alert options
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The count is only set below API 24.
        setNotificationNumber(builder, number);
        if (intent != null) {
            int requestCode = 0;
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                // On KITKAT, cancel the pending intent first
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
                pendingIntent.cancel();
            } // if
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
            builder.setContentIntent(contentIntent);
        } // if
        // Version-specific additions are applied cumulatively: API 21+ devices also get the API 16
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            initNotification16(builder, context, intent, smallIconId, ticker, largeIcon, title, text,
                    number);
        } // if
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initNotification21(builder, context, intent, smallIconId, ticker, largeIcon, title, text,
                    number);
        } // if
        NotificationManager notificationManager = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification without a channel is not shown
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new android.app.NotificationChannel(
                    PSDK_LOG_TAG, getApplicationLabel(context), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(PSDK_LOG_TAG);
        } // if
        notificationManager.notify(PropellerSDK.class.getName(), 0, buildNotification(builder));
        return true;
    } // postNotification11()

    @SuppressWarnings("deprecation, ConstantConditions")
    private static void setNotificationNumber(Notification.Builder builder, int number) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setNotificationNumber11(builder, number);
        } // if
    } // setNotificationNumber()

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setNotificationNumber11(Notification.Builder builder, int number) {
        builder.setNumber(number);
    } // setNotificationNumber11()

    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void initNotification16(Notification.Builder builder, Context context, Intent intent, int smallIconId, String ticker,
                                           Bitmap largeIcon,
                                           String title, String text, int number) {
        // @NOTE Handle additional initialization for JELLY BEAN and above go here
        builder.setPriority(Notification.PRIORITY_DEFAULT);
    } // initNotification16()

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void initNotification21(Notification.Builder builder, Context context, Intent intent, int smallIconId, String ticker,
                                           Bitmap largeIcon,
                                           String title, String text, int number) {
        // @NOTE Handle additional initialization for LOLLIPOP and above go here
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
    } // initNotification21

    @SuppressWarnings("deprecation")
    private static Notification buildNotification(Notification.Builder builder) {
        // getNotification() is the pre-16 name for build().
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? buildNotification11(builder)
                : buildNotification16(builder);
    } // buildNotification()

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Notification buildNotification11(Notification.Builder builder) {
        return builder.getNotification();
    } // buildNotification11()

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification buildNotification16(Notification.Builder builder) {
        return builder.build();
    } // buildNotification16()

    /**
     * Clear any outstanding message notifications set by this propeller
     *
     * @param context Context
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the tag and id used in postNotification, or nothing is cancelled.
        notificationManager.cancel(PropellerSDK.class.getName(), 0);
    } // clearNotifications()

    /**
     * Set the system message notification small icon resource id
     *
     * @param context Context
     * @param resId Notification resource icon (based upon device type and screen density)
     *
     * @return true on success; otherwise false
     */
    public static boolean setNotificationSmallIconResId(Context context, int resId) {
        // Negative ids are stored as 0. getNotificationSmallIconResId treats 0 as unset and falls
        // back to the stored or app icon.
        if (resId < 0) {
            resId = 0;
        } // if
        boolean success = false;
        // Save to preferences
        if (PropellerSDKStorage.storeNotificationIcon(context, resId)) {
            // Save icon resource id
            sNotificationSmallIconResId = resId;
            success = true;
        } // if
        return success;
    } // setNotificationSmallIconResId()

    /**
     * Get the notification small icon resource ID
     *
     * @param context Context
     *
     * @return Stored notification small icon resource ID; otherwise application icon resource ID
     */
    public static int getNotificationSmallIconResId(Context context) {
        // Lazy load, cached in a static with no locking. A result of 0 is not cached as valid, so
        // storage is queried again on each call until a positive id exists.
        if (sNotificationSmallIconResId <= 0) {
            int resId = PropellerSDKStorage.loadNotificationIcon(context);
            if (resId <= 0) {
                resId = PropellerSDKStorage.loadApplicationIconData(context);
            } //if
            sNotificationSmallIconResId = resId;
        } // if
        return sNotificationSmallIconResId;
    } // getNotificationSmallIconResId()

    /**
     * Get the notification large icon bitmap
     *
     * @param context Context
     *
     * @return Notification large icon bitmap (via application icon); null if disabled via meta-data
     */
    public static Bitmap getNotificationLargeIconBitmap(Context context) {
        Bitmap bitmap = null;
        // The bitmap is decoded once and cached. The meta-data flag is checked on every call, so
        // the flag suppresses the return value but not the decoding.
        if (sNotificationLargeIconBitmap == null) {
            // Get application icon id
            int applicationIconId = PropellerSDKStorage.loadApplicationIconData(context);
            if (applicationIconId > 0) {
                // Set bitmap
                sNotificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        applicationIconId);
            } // if
        } // if

        boolean applicationIconDisable = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // A missing key reads as false, so the icon is shown by default.
                applicationIconDisable = applicationInfo.metaData.getBoolean("com.solvefen.notification.application.icon.disable");
            } // if
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!applicationIconDisable) {
            bitmap = sNotificationLargeIconBitmap;
        }

        return bitmap;
    } // getNotificationLargeIconBitmap()

    /* Android helpers */

    /**
     * Flag to determine if the application is running (optionally in the foreground)
     *
     * @param context Context
     * @param foreground Determine if app is running at all (false) or the current foreground process (true)
     *
     * @return true if app is running; false if app isn't running or if an error occurred
     */
    public static boolean isApplicationRunning(Context context, boolean foreground) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)context.
                getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            // The running-process list can come back as null on some API levels, which counts as
            // not running.
            if ((list != null) && !list.isEmpty()) {
                String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    // Matches only the process named after the package; extra processes such as
                    // "pkg:remote" are ignored.
                    if (!packageName.equals(info.processName)) {
                        continue;
                    } // if
                    if (foreground) {
                        // The loop stops at the first matching process, whether or not it is in
                        // the foreground.
                        isRunning = (info.importance
                                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    } else {
                        isRunning = true;
                    } // else
                    break;
                } // for
            } // if
        } // if
        return isRunning;
    } // isApplicationRunning()

    /**
     * Get the application icon id (based on current manifest package name)
     *
     * @param context Context
     *
     * @return Application icon id on success, otherwise 0
     */
    public static int getApplicationIconResId(Context context) {
        String packageName = context.getPackageName();
        int resId = 0;
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
        if (applicationInfo == null) {
            log(LogLevel.ERROR, "Unable to retrieve the application icon for " + packageName);
        } else {
            resId = applicationInfo.icon;
        } // else
        return resId;
    } // getApplicationIconResId()

    /**
     * Get the application label (based on current manifest package name)
     *
     * @param context Context
     *
     * @return Application label on success, otherwise null
     */
    public static String getApplicationLabel(Context context) {
        String label = null;
        if (context != null) {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
            if (applicationInfo == null) {
                log(LogLevel.ERROR, "Unable to retrieve the application label for " + packageName);
            } else {
                PackageManager packageManager = context.getPackageManager();
                label = packageManager.getApplicationLabel(applicationInfo).toString();
            } // else
        } // if
        return label;
    } // getApplicationLabel()

    /**
     * Get the version code
     *
     * @param context Context
     *
     * @return Application version code on success; -1 on failure
     */
    public static int getApplicationVersionCode(Context context) {
        int versionCode = -1;
        if (context != null) {
            String packageName = context.getPackageName();
            PackageInfo info = getPackageInfo(context, packageName);
            if (info == null) {
                log(LogLevel.ERROR, "Unable to retrieve the application version code for " + packageName);
            } else {
                versionCode = info.versionCode;
            } // else
        } // if
        return versionCode;
    } // getApplicationVersionCode()

    /**
     * Get the version name
     *
     * @param context Context
     *
     * @return Application version name on success; otherwise null
     */
    public static String getApplicationVersionName(Context context) {
        String versionName = null;
        if (context != null) {
            String packageName = context.getPackageName();
            PackageInfo info = getPackageInfo(context, packageName);
            if (info == null) {
                // This log text says "version code" although the lookup is for the version name.
                log(LogLevel.ERROR, "Unable to retrieve the application version code for " + packageName);
            } else {
                versionName = info.versionName;
            } // else
        } // if
        return versionName;
    } // getApplicationVersionName()

    /**
     * Get the application info for the package on the device (if deployed)
     *
     * @param context Context
     * @param packageName Package name to get application info on
     *
     * @return ApplicationInfo on success; otherwise null
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        ApplicationInfo info = null;
        if ((context != null) && !TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                info = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                log(LogLevel.WARN, e, "Unable to find package name " + packageName);
            } // catch
        } // if
        return info;
    } // getApplicationInfo()

    /**
     * Get package info on the device (if deployed)
     *
     * @param context Context
     * @param packageName Package name to get application info on
     *
     * @return PackageInfo on success; otherwise null (application not deployed to device)
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName, 0);
    } // getPackageInfo()

    /**
     * Get package info on the device (if deployed)
     *
     * @param context Context
     * @param packageName Package name to get application info on
     * @param flags Combination of PackageManager flags
     *
     * @return PackageInfo on success; otherwise null (application not deployed to device)
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        PackageInfo info = null;
        if ((context != null) && !TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                info = packageManager.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                log(LogLevel.WARN, e, "Unable to find package name " + packageName);
            } // catch
        } // if
        return info;
    } // getPackageInfo

     // Device ID prefixes
    @SuppressWarnings("FieldCanBeLocal")
    private static final String SDK_DEVICE_ID_PREFIX = "g2_";

    /**
     * Get the Android installation UID
     * @param context Context
     * @return The Android installation UID
     */
    public static String getUID(Context context) {
        // Format: "g2_" + ANDROID_ID + md5(account + MAC) as 32 lowercase hex chars. A null
        // ANDROID_ID or a null account is appended as the text "null", so the result stays stable
        // but degenerate.
        StringBuilder deviceUID = new StringBuilder();
        deviceUID.append(SDK_DEVICE_ID_PREFIX);
        deviceUID.append(PropellerSDKUtil.getAndroidId(context));
        StringBuilder sb = new StringBuilder();
        // Prefer Google account name first
        String deviceAccount = PropellerSDKUtil.getGoogleAccountName(context);
        if (TextUtils.isEmpty(deviceAccount)) {
            // Get overall user device account data
            Pair<String, String> deviceAccountData = PropellerSDKUtil.getDeviceAccount(context);
            if (deviceAccountData != null) {
                deviceAccount = deviceAccountData.first;
            } // if
        } // if
        sb.append(deviceAccount);
        // Depends on the Wi-Fi MAC; newer platforms may return a fixed placeholder, which makes
        // this part of the hash the same across devices.
        sb.append(PropellerSDKUtil.getMACAddress(context));
        String md5 = md5(sb.toString());
        if (md5 != null) {
            deviceUID.append(md5);
        } // if
        return deviceUID.toString();
    } // getUID()

    /**
     * Get the Android MAC address
     * @param context Context
     * @return Static 48-bit MAC address on success; otherwise null
     */
    public static String getMACAddress(Context context) {
        // Throws if the Wi-Fi service or the connection info is null.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    } // getMACAddress()

    /**
     * Get the Android ID
     * @param context Context
     * @return 64-bit number as a hex string on success; otherwise null
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    } // getAndroidId()

    /**
     * Determine if the current app has the specified permission id defined in the manifest
     *
     * @param context Context
     * @param manifestPermissionId Manifest permission id to verify
     *
     * @return true if the permission has been defined in the manifest; otherwise false
     */
    private static boolean hasDefinedPermission(Context context, String manifestPermissionId) {
        boolean hasDefinedPermission = false;
        if ((context != null) && !TextUtils.isEmpty(manifestPermissionId)) {
            int flags = PackageManager.GET_PERMISSIONS;
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), flags);
            if (packageInfo == null) {
                // Failed - can't verify
            } else {
                String[] permissions = packageInfo.requestedPermissions;
                // requestedPermissions is null when the manifest declares none.
                if (permissions != null) {
                    for (String permission : permissions) {
                        if (permission.equals(manifestPermissionId)) {
                            // Defined permission
                            hasDefinedPermission = true;
                            break;
                        } // if
                    } // for
                    if (!hasDefinedPermission) {
                        log(LogLevel.WARN, "Permission " + manifestPermissionId + " has not been defined");
                    } // if
                } else {
                    // No permissions requested
                    log(LogLevel.WARN, "No permissions have been defined");
                } // else
            } // else
        } else {
            log(LogLevel.WARN, "Unable to evaluate permission definition");
        } // else
        return hasDefinedPermission;
    } // hasDefinedPermission()

    /**
     * Determine if the app has the specified permission granted (should already be defined in the manifest)
     *
     * @param context Context
     * @param manifestPermissionId Manifest permission id to verify
     *
     * @return true if the permission has been granted by the device; otherwise false
     */
    private static boolean hasGrantedPermission(Context context, String manifestPermissionId) {
        // Below API 23, permissions declared in the manifest are granted at install time, so
        // declaration alone is enough.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? true
                : hasGrantedPermission23(context, manifestPermissionId);
    } // hasGrantedPermission()

    /**
     * Determine if the app has the specified permission defined in the manifest and granted by the
     * device -- Android M and higher since the permission model has changed
     *
     * @param context Context
     * @param manifestPermissionId Manifest permission id to verify
     *
     * @return true if the permission has been granted by the device; otherwise false
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasGrantedPermission23(Context context, String manifestPermissionId) {
        int permissionStatus = ContextCompat.checkSelfPermission(context, manifestPermissionId);
        return (permissionStatus == PackageManager.PERMISSION_GRANTED);
    } // hasGrantedPermission23()

    /**
     * Determine if the app has the specified permission defined in the manifest and granted by the
     * device
     *
     * @param context Context
     * @param manifestPermissionId Manifest permission id to verify
     *
     * @return true if the permission has been granted by the device; otherwise false
     */
    public static boolean hasPermission(Context context, String manifestPermissionId) {
        // Short-circuit: the manifest is checked first, so an undeclared permission is never
        // queried at runtime.
        return (hasDefinedPermission(context, manifestPermissionId)
                && hasGrantedPermission(context, manifestPermissionId));
    } // hasPermission()

    /**
     * Get the device accounts
     *
     * @param context Context
     * @param accountType Specific type of account to retrieve; pass in null to get all
     *
     * @return List of device accounts or a zero-length array on error
     */
    private static Account[] getDeviceAccounts(Context context, String accountType) {
        // Starts as an empty array, so callers can loop without a null check even when the
        // permission is missing.
        Account[] accounts = new Account[0];
        if (hasPermission(context, Manifest.permission.GET_ACCOUNTS)) {
            AccountManager accountManager = AccountManager.get(context);
            if (TextUtils.isEmpty(accountType)) {
                accounts = accountManager.getAccounts();
            } else {
                accounts = accountManager.getAccountsByType(accountType);
            } // else
        } // if
        return accounts;
    } // getDeviceAccounts()

    /**
     * Get the email associated with the Google Account that the user registered the Android device
     * with
     *
     * @param context Context
     *
     * @return Google account/device email address on success; otherwise null (app user hasn't been
     *      logged into a Google account on the device)
     */
    public static String getGoogleAccountName(Context context) {
        Account[] accounts = getDeviceAccounts(context, "com.google");

        for (Account account : accounts) {
            String possibleEmail = account.name;
            if (!TextUtils.isEmpty(possibleEmail)) {
                // Only names in email form qualify; the first match wins.
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return possibleEmail;
                } // if
            } // if
        } // for

        log(LogLevel.WARN, "No Google user account data granted or found on the device");
        return null;
    } // getGoogleAccountName()

    /**
     * Get the device's account data: device-based account name and account type
     *
     * @param context Context
     *
     * @return Device account data on success; otherwise null
     */
    public static Pair<String, String> getDeviceAccount(Context context) {
        Pair<String, String> pair = null;

        Account[] accounts = getDeviceAccounts(context, null);

        for (Account account : accounts) {

            String possibleAccount = account.name;
            String accountType = account.type;
            // Both name and type are required; the name must look like an email.
            if (!TextUtils.isEmpty(possibleAccount) && !TextUtils.isEmpty(accountType)) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    pair = new Pair<>(possibleAccount, accountType);
                    break;
                } // if
            } // if
        } // for

        if (pair == null) {
            log(LogLevel.WARN, "No user account data granted or found on the device");
        } // if
        return pair;
    } // getDeviceAccount

    /**
     * Get the default credentials for the device's user account.  The default credentials
     * can be used as a hint to the user when querying for their credentials.
     *
     * @param context Context
     *
     * @return Credential hint on success; otherwise null
     */
    public static String getDefaultCredentials(Context context) {
        String hint = null;
        // Preferred: First get the Google account
        String userId = PropellerSDKUtil.getGoogleAccountName(context);
        if (TextUtils.isEmpty(userId)) {
            // Nope - try getting an alternate user account
            Pair<String, String> deviceAccountPair = PropellerSDKUtil.getDeviceAccount(context);
            if (deviceAccountPair != null) {
                userId = deviceAccountPair.first;
            } else {
                // No account data available
                log(LogLevel.WARN, "Using generic default credentials");
            } // else
        } // if
        // With no account found, the hint still has email "" rather than being omitted.
        if (userId == null) {
            userId = "";
        } // if
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider", "android");
            jsonObject.put("email", userId);
            hint = jsonObject.toString();
        } catch (JSONException e) {
            log(LogLevel.WARN, e, "Problem constructing the default credentials");
        } // catch
        return hint;
    } // getDefaultCredentials()

    /**
     * Convert the array to a Set (order is not preserved!)
     * @param array Collection of items to add to a set
     * @param <T> Element type
     * @return On success will return a collection of unique elements; otherwise null
     */
    public static <T> Set<T> arrayToSet(T... array) {
        Set<T> set = null;
        if (array != null) {
            set = new HashSet<>();
            for (T element : array) {
                // Null elements are dropped; duplicates collapse. A null array gives null, and an
                // empty array gives an empty set.
                if (element != null) {
                    set.add(element);
                } // if
            } // for
        } // if
        return set;
    } // arrayToSet

    /**
     * Set the view's background drawable
     *
     * @param view View
     * @param drawable Background drawable
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable1(view, drawable);
        } else {
            setBackgroundDrawable16(view, drawable);
        } // else
    } // setBackgroundDrawable()

    @SuppressWarnings("deprecation")
    private static void setBackgroundDrawable1(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    } // setBackgroundDrawable1()

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setBackgroundDrawable16(View view, Drawable drawable) {
        view.setBackground(drawable);
    } // setBackgroundDrawable16()

    public static boolean isFalse(String value) {
        return (value != null) && value.equalsIgnoreCase("false");
    } // isFalse()

    public static boolean isTrue(String value) {
        return (value != null) && value.equalsIgnoreCase("true");
    } // isTrue()

    /**
     * Dump the memory usage information
     *
     * @param forceGC Flag to force a gc prior to the dump
     */
    public static void dumpMemoryInfo(boolean forceGC) {
        if (forceGC) {
            System.gc();
        } // if
        String s = String.format("%15s%10s%10s%10s%10s\n", "", "native", "dalvik", "other", "total");
        Runtime runtime = Runtime.getRuntime();
        // System
        long ramFree = runtime.freeMemory() / 1000L;
        long ramSize = runtime.totalMemory() / 1000L;
        long ramInUse = (ramSize - ramFree);
        // Native
        long nativeFree = Debug.getNativeHeapFreeSize() / 1000L;
        long nativeSize = Debug.getNativeHeapSize() / 1000L;
        long nativeInUse = Debug.getNativeHeapAllocatedSize() / 1000L;
        // Dalvik
        long runtimeFree = ramFree;
        long runtimeSize = ramSize;
        long runtimeInUse = ramInUse;
        // Format
        s += String.format("%14s:%10d%10d%10s%10d\n", "size", nativeSize, runtimeSize, "N/A", ramSize);
        s += String.format("%14s:%10d%10d%10s%10d\n", "allocated", nativeInUse, runtimeInUse, "N/A", ramInUse);
        s += String.format("%14s:%10d%10d%10s%10d\n", "free", nativeFree, runtimeFree, "N/A", ramFree);
        // MEMORY_INFO is a shared static; concurrent calls overwrite each other's values.
        Debug.getMemoryInfo(MEMORY_INFO);
        s += String.format("%14s:%10d%10d%10d%10d\n", "(Pss)", MEMORY_INFO.nativePss, MEMORY_INFO.dalvikPss, MEMORY_INFO.otherPss, MEMORY_INFO.getTotalPss());
        s += String.format("%14s:%10d%10d%10d%10d\n", "(shared dirty)", MEMORY_INFO.nativeSharedDirty, MEMORY_INFO.dalvikSharedDirty, MEMORY_INFO.otherSharedDirty, MEMORY_INFO.getTotalSharedDirty());
        s += String.format("%14s:%10d%10d%10d%10d\n", "(priv dirty)", MEMORY_INFO.nativePrivateDirty, MEMORY_INFO.dalvikPrivateDirty, MEMORY_INFO.otherPrivateDirty, MEMORY_INFO.getTotalPrivateDirty());
        log(LogLevel.DEBUG, "** MEM INFO **\n" + s);
    } // dumpMemoryInfo

    private static PendingIntent createAlarm(Context context, String id,
                                             Class<?> broadcastReceiverClass,
                                             Bundle notificationBundle, int flags) {
        PendingIntent pendingIntent = null;
        if ((context != null) && (id != null) && (broadcastReceiverClass != null)) {
            Uri uri = Uri.parse("grantoohost://" + context.getPackageName() + "/" + id);
            if (notificationBundle == null) {
                notificationBundle = new Bundle();
            } // if
            notificationBundle.putString("grantooId", "faddface");
            Intent intent = new Intent(context, broadcastReceiverClass);
            intent.setData(uri);
            intent.putExtras(notificationBundle);
            // FLAG_CANCEL_CURRENT is always used and the flags argument is ignored. Building one
            // for cancelAlarm therefore replaces the scheduled intent first, and the cancel still
            // matches because the intent is equal.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } // if
        return pendingIntent;
    } // createAlarm()

    public static boolean scheduleAlarm(Context context, String id,
                                 Class<?> broadcastReceiverClass,
                                 Bundle notificationBundle, long timeInMillis, int flags) {
        boolean isSuccess = false;
        PendingIntent pendingIntent = createAlarm(context, id, broadcastReceiverClass,
                notificationBundle, flags);
        if (pendingIntent != null) {
            // A time already in the past is rejected and returns false; nothing is scheduled.
            if (timeInMillis >= System.currentTimeMillis()) {
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // From API 19 set() is inexact, so setExact is used there to keep the
                    // requested time.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        setAlarm1(alarmManager, timeInMillis, pendingIntent);
                    } else {
                        setAlarm19(alarmManager, timeInMillis, pendingIntent);
                    } // else
                    isSuccess = true;
                } // if
            } // if
        } // if
        return isSuccess;
    } // scheduleAlarm()

    @SuppressWarnings("deprecation")
    private static void setAlarm1(AlarmManager alarmManager, long timeInMillis, PendingIntent pendingIntent) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    } // setAlarm1()

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setAlarm19(AlarmManager alarmManager, long timeInMillis, PendingIntent pendingIntent) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    } // setAlarm19()

    public static boolean cancelAlarm(Context context, String id, Class<?> broadcastReceiverClass) {
        boolean success = false;
        PendingIntent pendingIntent = createAlarm(context, id, broadcastReceiverClass, null, 0);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                success = true;
            } // if
        } // if
        return success;
    } // cancelAlarm()

    /**
     * Normalize local notification time: times between midnight and 7:00 are moved to 7:00
     *
     * @param timeInMillis Scheduled notification time in ms
     * @return The normalized time in ms (if the time is within the blocked window, otherwise just return the unmodified time)
     */
    public static long normalizeLocalNotificationTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Normalize minutes/seconds/milliseconds
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The hour is reset last so the calendar gives local midnight of that same day. The window
        // is [00:00, 07:00) in the default time zone. Example: 03:15 becomes 07:00:00.000, while
        // 07:00 and 23:59 are unchanged. On days with a clock change the window is measured in
        // local wall time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Constants
        long DAY_START_TIME = calendar.getTimeInMillis(); // 0 hours
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        long DAY_END_TIME = calendar.getTimeInMillis();   // 7 hours
        // Check if the supplied time falls within the blocked window
        long normalizedTimeInMs = timeInMillis;
        if ((timeInMillis >= DAY_START_TIME) && (timeInMillis < DAY_END_TIME)) {
            normalizedTimeInMs = DAY_END_TIME;
        } // if
        return normalizedTimeInMs;
    } // normalizeLocalNotificationTime()

    /* Bundle/Map/List helpers */

    /**
     * Convert from a Bundle to Map data
     * @param bundle Bundle
     * @return Map stored data; otherwise null
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public static Map<String,Object> toMap(final Bundle bundle) throws IllegalArgumentException {
        Map<String, Object> map = null;
        if (bundle != null) {
            map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object bundleValue = bundle.get(key);
                // The Bundle-to-Map conversion recurses. Only Boolean, Byte, Float, Double,
                // Integer, Long, String, null, Bundle and ArrayList are accepted; anything else
                // throws and aborts the whole conversion.
                if (bundleValue instanceof Bundle) {
                    map.put(key, toMap((Bundle)bundleValue));
                } else {
                    if (bundleValue instanceof ArrayList) {
                        // Any ArrayList is cast unchecked; its elements are validated in toList.
                        map.put(key, toList((ArrayList<Parcelable>)bundleValue));
                    } else {
                        if ((bundleValue == null) ||
                                (bundleValue instanceof Boolean) || (bundleValue instanceof Byte) ||
                                (bundleValue instanceof Float) || (bundleValue instanceof Double) ||
                                (bundleValue instanceof Integer) || (bundleValue instanceof Long) ||
                                (bundleValue instanceof String)) {
                            map.put(key, bundleValue);
                        } else {
                            throw new IllegalArgumentException("Unsupported data type " + bundleValue.getClass().getSimpleName());
                        } // else
                    } // else
                } // else
            } // for
        } // if
        return map;
    } // toMap()

    /**
     * Convert from Map to Bundle data
     * @param map Map data
     * @return Bundle data containing the parsed map; otherwise null if the map is null/invalid
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public static Bundle toBundle(final Map<String,Object> map) throws IllegalArgumentException {
        Bundle bundle = null;
        if (map != null) {
            bundle = new Bundle();
            for (String key : map.keySet()) {
                Object mapValue = map.get(key);
                // Null values are dropped here, unlike toMap, which keeps them. A round trip Map
                // to Bundle to Map therefore loses null entries.
                if (mapValue != null) {
                    if (mapValue instanceof Map) {
                        bundle.putBundle(key, toBundle((Map<String, Object>) mapValue));
                    } else {
                        // Lists are stored as ArrayLists of Parcelables, with primitives wrapped
                        // in PrimitiveParcelable, so that toList can unwrap them.
                        if (mapValue instanceof List) {
                            bundle.putParcelableArrayList(key, toParcelableArrayList((List<Object>) mapValue));
                        } else {
                            if (mapValue instanceof Boolean) {
                                bundle.putBoolean(key, (boolean) mapValue);
                            } else {
                                if (mapValue instanceof Byte) {
                                    bundle.putByte(key, (byte) mapValue);
                                } else {
                                    if (mapValue instanceof Float) {
                                        bundle.putFloat(key, (float) mapValue);
                                    } else {
                                        if (mapValue instanceof Double) {
                                            bundle.putDouble(key, (double) mapValue);
                                        } else {
                                            if (mapValue instanceof Integer) {
                                                bundle.putInt(key, (int) mapValue);
                                            } else {
                                                if (mapValue instanceof Long) {
                                                    bundle.putLong(key, (long) mapValue);
                                                } else {
                                                    if (mapValue instanceof String) {
                                                        bundle.putString(key, (String) mapValue);
                                                    } else {
                                                        throw new IllegalArgumentException("Unsupported data type " + mapValue.getClass().getSimpleName());
                                                    } // else
                                                } // else
                                            } // else
                                        } // else
                                    } // else
                                } // else
                            } // else
                        } // else
                    } // else
                } // if
            } // for
        } // if
        return bundle;
    } // toBundle()

    /**
     * Convert parcelable ArrayList to a generic list
     * @param parcelableList ArrayList parcel to convert
     * @return List of generic Objects; otherwise null on failure
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    static List<Object> toList(final ArrayList<Parcelable> parcelableList) throws IllegalArgumentException {
        List<Object> list = null;
        if (parcelableList != null) {
            list = new ArrayList<>();
            for (Parcelable parcelable : parcelableList) {
                if (parcelable == null) {
                    list.add(null);
                } else {
                    if (parcelable instanceof Bundle) {
                        list.add(toMap((Bundle)parcelable));
                    } else {
                        // Lists may hold only nulls, Bundles or wrapped primitives; a bare String
                        // in a parcelable list throws.
                        if (parcelable instanceof PrimitiveParcelable) {
                            list.add(((PrimitiveParcelable)parcelable).value());
                        } else {
                            throw new IllegalArgumentException("Unsupported data type " + parcelable.getClass().getSimpleName());
                        } // else
                    } // else
                } // else
            } // for
        } // if
        return list;
    } // toList()

    /**
     * Convert from a generic List to ArrayList
     * Note: The data is stored with primitives if the type matches
     * @param list List data
     * @return parcelable ArrayList containing list data; otherwise null if the list is invalid
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    static ArrayList<Parcelable> toParcelableArrayList(final List<Object> list)
            throws IllegalArgumentException {
        ArrayList<Parcelable> parcelableList = null;
        if (list == null) {
            // Null list yields null
        } else {
            parcelableList = new ArrayList<>();
            for (Object object : list) {
                // Nulls are kept as null entries so list positions are preserved.
                if (object == null) {
                    // Store a NULL value
                    parcelableList.add(null);
                } else {
                    if (object instanceof Map) {
                        parcelableList.add(toBundle((Map<String, Object>)object));
                    } else {
                        if ((object instanceof Boolean) || (object instanceof Byte) || (object instanceof Float) ||
                                (object instanceof Double) || (object instanceof Integer) || (object instanceof Long) ||
                                (object instanceof String)) {
                            parcelableList.add(new PrimitiveParcelable(object));
                        } else {
                            throw new IllegalArgumentException("Unsupported data type " + object.getClass().getSimpleName());
                        } // else
                    } // else
                } // else
            } // for
        } // else
        return parcelableList;
    } // toParcelableArrayList()

    public static android.graphics.Point getDisplaySize(Context context) {
        android.view.WindowManager windowManager = (WindowManager)context.
                getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        android.graphics.Point point;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            //noinspection deprecation
            point = getDisplaySize(display);
        } else {
            point = getDisplaySizePost13(display);
        } //else
        // Adjust the dimensions relative to the metrics
        // (some allowances need to be made for scaling)
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The result is capped to the metrics size. In a multi-window or scaled context the
        // metrics can be smaller than the display.
        point.x = Math.min(point.x, displayMetrics.widthPixels);
        point.y = Math.min(point.y, displayMetrics.heightPixels);
        return point;
    } // getDisplaySize()

    @SuppressWarnings("deprecation")
    private static android.graphics.Point getDisplaySize(android.view.Display display) {
        return new android.graphics.Point(display.getWidth(), display.getHeight());
    } // getDisplaySize()

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static android.graphics.Point getDisplaySizePost13(android.view.Display display) {
        android.graphics.Point point = new android.graphics.Point();
        display.getSize(point);
        return point;
    } // getDisplaySizePost13()

    @SuppressWarnings("deprecation")
    public static android.graphics.Point getRawDisplaySize(Context context) {
        android.view.WindowManager windowManager = (WindowManager)context.
                getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        android.graphics.Point point;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            point = getRawDisplaySize(display);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                point = getRawDisplaySizePost13(display);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    point = getRawDisplaySizePost14(display);
                } else {
                    point = getRawDisplaySizePost17(display);
                } // else
            } // else
        } //else
        // Adjust the dimensions relative to the metrics
        // (some allowances need to be made for scaling)
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The raw size is capped to the display's real metrics where they exist, as those keep the
        // system bars that the resource metrics leave out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
        }
        point.x = Math.min(point.x, displayMetrics.widthPixels);
        point.y = Math.min(point.y, displayMetrics.heightPixels);
        return point;
    } // getRawDisplaySize()

    @SuppressWarnings("deprecation")
    private static android.graphics.Point getRawDisplaySize(android.view.Display display) {
        return new android.graphics.Point(display.getWidth(), display.getHeight());
    } // getRawDisplaySize()

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static android.graphics.Point getRawDisplaySizePost13(android.view.Display display) {
        android.graphics.Point point = new android.graphics.Point();
        display.getSize(point);
        return point;
    } // getRawDisplaySizePost13()

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static android.graphics.Point getRawDisplaySizePost14(android.view.Display display) {
        android.graphics.Point point = new android.graphics.Point();
        try {
            // Raw dimensions are only reachable via reflection before API level 17
            Method getRawWidthMethod = android.view.Display.class.getMethod("getRawWidth");
            Method getRawHeightMethod = android.view.Display.class.getMethod("getRawHeight");
            // Reflection may fail on some builds; the catch falls back to the usable display size.
            point.x = (Integer)getRawWidthMethod.invoke(display);
            point.y = (Integer)getRawHeightMethod.invoke(display);
        } catch (Exception e) {
            log(LogLevel.WARN, e, "Problem retrieving raw screen dimensions");
            // Default to display size
            display.getSize(point)  ;
        } // catch
        return point;
    } // getRawDisplaySizePost14()

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static android.graphics.Point getRawDisplaySizePost17(android.view.Display display) {
        android.graphics.Point point = new android.graphics.Point();
        display.getRealSize(point);
        return point;
    } // getRawDisplaySizePost17()

    public static void downloadFile(Context context, String url, String path, String filename,
                             PropellerSDKDownloader.PropellerSDKDownloaderListener listener) {
        StringBuilder filePath = new StringBuilder();
        filePath.append(context.getFilesDir().getAbsolutePath());
        filePath.append("/psdk");
        if (!TextUtils.isEmpty(path)) {
            filePath.append(path);
        } // if
        // The directory is filesDir + "/psdk" + path, so path must start with '/'. With "x"
        // instead of "/x" the result would be ".../psdkx". The directory is not created here.
        final File file = new File(filePath.toString(), filename);
        PropellerSDKDownloader downloader = new PropellerSDKDownloader(true, listener);
        downloader.execute(new PropellerSDKDownloader.PropellerSDKDownloaderItem(url, file));
    } // downloadFile()

    /**
     * Hide the system UI (on KITKAT+ use the immersive flags; API 11+ fall back)
     *
     * @param window Window
     *
     * @return true if handled; false if the window is null or the API level is below 11
     */
    public static boolean hideSystemUi(final Window window) {
        // Below API 11 this returns false and the window is left unchanged.
        return ((window != null)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
                ? hideSystemUi11(window)
                : false;
    } // hideSystemUi()

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean hideSystemUi11(final Window window) {
        boolean supported = false;
        if (window == null) {
            // Do Nothing...
        } else {
            supported = true;
            int flags = 0;
            // Exactly one flag set is chosen, the highest one the API level supports. On API 11–13
            // the flags stay 0, so nothing is applied but true is still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= getHideSystemUiFlagsPost19();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    flags |= getHideSystemUiFlagsPost16();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        flags |= getHideSystemUiFlagsPost14();
                    } // if
                } // else
            } // else
            if (flags != 0) {
                final View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(flags);
                decorView.setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // Set delayed task in case we need to resubmit
                                if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                                        || ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)) {
                                    decorView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideSystemUi(window);
                                        } // run()
                                    }, 3000L /* 3 s */);
                                } // if
                            } // onSystemUiVisibilityChange()
                        } // onSystemUiVisibilityChangeListener()
                );
            } // if
        } // else
        return supported;
    } // hideSystemUi11()

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getHideSystemUiFlagsPost19() {
        int flags = 0;
        // KITKAT+ (Go into fullscreen mode with sticky immersive)
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return flags;
    } // getHideSystemUiFlagsPost19()

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int getHideSystemUiFlagsPost16() {
        int flags = 0;
        flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        return flags;
    } // getHideSystemUiFlagsPost16()

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static int getHideSystemUiFlagsPost14() {
        int flags = 0;
        flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        return flags;
    } // getHideSystemUiFlagsPost14()

    /*
        MD5 conversion...
     */

    public static String md5(String s) {
        String md5 = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return md5;
        } // catch
        // Uses the platform default charset, which affects the hash for non-ASCII input. A null
        // argument throws.
        byte[] bytes = s.getBytes();
        byte[] array = md.digest(bytes);
        md5 = bytesToHex(array);
        return md5;
    } // md5

    private static char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        String s = null;
        if (bytes != null) {
            int length = bytes.length;
            char[] hexChars = new char[length * 2];
            for (int j = 0; j < length; ++j) {
                // The mask turns a negative byte into 0..255. Example: 0xAF gives 'a','f'. A
                // 16-byte MD5 gives 32 chars.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            } // for
            s = new String(hexChars);
        } // if
        return s;
    } // bytesToHex

    /**
     * Flag to determine if the application is running for the first time (application
     * data cleared could lead to this)
     */
    public static boolean isApplicationFirstRun(Context context) {
        return PropellerSDKStorage.loadApplicationFirstRun(context);
    } // isApplicationFirstRun()

    /**
     * Simple map to string converter
     */
    public static String toString(Map<String, Object> map) { return toString(null, map, 0); }

    @SuppressWarnings("unchecked")
    private static String toString(String key, Map<String, Object> map, int indentLevel) {
        String s = "";
        // A null map or a negative level gives "". Null values are skipped and strings are quoted;
        // every level adds 4 spaces.
        if ((map != null) && (indentLevel >= 0)) {
            StringBuffer indentBuffer = new StringBuffer();
            for (int j = 0; j < indentLevel; ++j) {
                indentBuffer.append("    ");
            } // for
            String indent = indentBuffer.toString();
            StringBuffer buffer = new StringBuffer();
            buffer.append(indent);
            if (!TextUtils.isEmpty(key)) {
                buffer.append(key + " : ");
            } // if
            buffer.append("{\n");
            for (String mapKey : map.keySet()) {
                Object mapValue = map.get(mapKey);
                if (mapValue == null) {
                    // Skip data
                } else {
                    if (mapValue instanceof Map) {
                        String s2 = toString(mapKey, (Map<String,Object>)mapValue, indentLevel + 1);
                        if (s2 != null) {
                            buffer.append(s2);
                        } // if
                    } else {
                        if (mapValue instanceof List) {
                            String s2 = toString(mapKey, (List<Object>)mapValue, indentLevel + 1);
                            if (s2 != null) {
                                buffer.append(s2);
                            } // if
                        } else {
                            if (mapValue instanceof String) {
                                buffer.append(indent + "    " + mapKey + " : " + "\"" + (String) mapValue + "\"" + "\n");
                            } else {
                                buffer.append(indent + "    " + mapKey + " : " + mapValue.toString() + "\n");
                            } // else
                        } // else
                    } // else
                } // else
            } // for
            buffer.append(indent + "}" + "\n");
            s = buffer.toString();
        } // if
        return s;
    } // toString()

    @SuppressWarnings("unchecked")
    public static String toString(List<Object> list) {
        return toString(null, list, 0);
    } // toString()

    @SuppressWarnings("unchecked")
    private static String toString(String key, List<Object> list, int indentLevel) {
        String s = "";
        if ((list != null) && (indentLevel >= 0)) {
            StringBuffer indentBuffer = new StringBuffer();
            for (int j = 0; j < indentLevel; ++j) {
                indentBuffer.append("    ");
            } // for
            String indent = indentBuffer.toString();
            StringBuffer buffer = new StringBuffer();
            buffer.append(indent);
            if (!TextUtils.isEmpty(key)) {
                buffer.append(key + " : ");
            } // if
            buffer.append("[\n");
            for (Object arrayValue : list) {
                if (arrayValue == null) {
                    // Skip data
                } else {
                    if (arrayValue instanceof Map) {
                        String s2 = toString(null, (Map<String,Object>)arrayValue, indentLevel + 1);
                        if (s2 != null) {
                            buffer.append(s2);
                        } // if
                    } else {
                        if (arrayValue instanceof List) {
                            String s2 = toString(null, (List<Object>)arrayValue, indentLevel + 1);
                            if (s2 != null) {
                                buffer.append(s2);
                            } // if
                        } else {
                            if (arrayValue instanceof String) {
                                buffer.append(indent + "    " + "\"" + (String) arrayValue + "\"" + "\n");
                            } else {
                                buffer.append(indent + "    " + arrayValue.toString() + "\n");
                            } // else
                        } // else
                    } // else
                } // else
            } // for
            buffer.append(indent + "]" + "\n");
            s = buffer.toString();
        } // if
        return s;
    } // toString()

    /**
     * Append/insert the contents of the bundle into into the parameter map
     *
     * @param parameters ParameterMap
     * @param bundle Bundle of data
     *
     * @return true if the bundle data has been inserted into the parameter map; otherwise false
     */
    @SuppressWarnings("unchecked")
    public static boolean appendToParameterMap(ParameterMap parameters, Bundle bundle) {
        boolean appended = false;
        if ((parameters != null) && (bundle != null)) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Nulls are skipped and only logged. A conversion failure for one key is logged
                // and skipped while the rest are still added, and true is returned whenever both
                // inputs are non-null.
                if (value == null) {
                    log(LogLevel.WARN, "Ignoring NULL parameter " + key);
                } else {
                    if (value instanceof String) {
                        parameters.add(key, (String)value);
                    } else {
                        if (value instanceof Bundle) {
                            try {
                                Map<String,Object> map = PropellerSDKUtil.toMap((Bundle) value);
                                JSONObject jsonObject = JSONHelper.toJSONObject(map);
                                parameters.add(key, jsonObject.toString());
                            } catch (Exception e) {
                                log(LogLevel.WARN, e, "Problem converting Bundle parameter" + key);
                            } // catch
                        } else {
                            if (value instanceof ArrayList) {
                                try {
                                    List<Object> list = PropellerSDKUtil.toList((ArrayList<Parcelable>) value);
                                    JSONArray jsonArray = JSONHelper.toJSONArray(list);
                                    parameters.add(key, jsonArray.toString());
                                } catch (Exception e) {
                                    log(LogLevel.WARN, e, "Problem converting ArrayList parameter " + key);
                                } // catch
                            } else {
                                // Other types (numbers, booleans, ...) use their string form
                                parameters.add(key, value.toString());
                            } // else
                        } // else
                    } // else
                } // else
            } // for
            appended = true;
        } // if
        return appended;
    } // appendToParameterMap

    /**
     * Local notification receiver class - used to register incoming local notification messages
     * from the AlarmManager
     *
     * @param context Context used to access registered receiver classes
     */
    public static java.lang.Class<?> getLocalNotificationReceiverClass(Context context) {
        // The result is cached once, in a static with no locking. The first receiver in the
        // manifest that is the default class or a subclass of it wins. The default class itself
        // also matches, so it may win over a subclass declared after it.
        if (sLocalNotificationReceiverClass == null) {
            Class<?> localNotificationReceiverClass = PropellerSDKLocalNotificationReceiver.class;
            // Scan the manifest to locate the default receiver
            int flags = PackageManager.GET_RECEIVERS;
            PackageInfo packageInfo = PropellerSDKUtil.getPackageInfo(context, context.getPackageName(), flags);
            if ((packageInfo != null) && (packageInfo.receivers != null)) {
                // Use custom custom class instead...
                for (ActivityInfo activityInfo : packageInfo.receivers) {
                    Class<?> receiverClass;
                    try {
                        receiverClass = Class.forName(activityInfo.name);
                    } catch (ClassNotFoundException e) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e,
                                "Registered receiver class " + activityInfo.name +
                                        " does not exist");
                        continue;
                    } // catch
                    // Prefer custom class...
                    if (localNotificationReceiverClass.isAssignableFrom(receiverClass)) {
                        localNotificationReceiverClass = receiverClass;
                        break;
                    } // if
                } // for
            } // if
            sLocalNotificationReceiverClass = localNotificationReceiverClass;
        } // if
        return sLocalNotificationReceiverClass;
    } // getLocalNotificationReceiverClass()

    /**
     * PropellerSDK notification activity class - handles launch or notification action from the
     * system notification
     *
     * @param context Context used to access registered activity classes
     */
    public static java.lang.Class<?> getNotificationActivityClass(Context context) {
        // Same scan as for receivers, over the manifest activities. The first assignable class
        // found is cached for the rest of the process.
        if (sNotificationActivityClass == null) {
            Class<?> notificationActivityClass = PropellerSDKNotificationActivity.class;
            // Scan the manifest to locate the default activity
            int flags = PackageManager.GET_ACTIVITIES;
            PackageInfo packageInfo = PropellerSDKUtil.getPackageInfo(context, context.getPackageName(), flags);
            if ((packageInfo != null) && (packageInfo.activities != null)) {
                // Use custom custom class instead...
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    Class<?> activityClass;
                    try {
                        activityClass = Class.forName(activityInfo.name);
                    } catch (ClassNotFoundException e) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e,
                                "Invalid activity class " + activityInfo.name);
                        continue;
                    } // catch
                    // Prefer custom class...
                    if (notificationActivityClass.isAssignableFrom(activityClass)) {
                        notificationActivityClass = activityClass;
                        break;
                    } // if
                } // for
            } // if
            sNotificationActivityClass = notificationActivityClass;
        } // if
        return sNotificationActivityClass;
    } // getNotificationActivityClass()

    /**
     * Create an AlertDialog Builder
     *
     * @param context Context
     * @return Builder
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                new AlertDialog.Builder(context)
                : createAlertDialogBuilder21(context);
    } // createAlertDialogBuilder()

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static AlertDialog.Builder createAlertDialogBuilder21(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
    } // createAlertDialogBuilder21()

    public static boolean hasValidUser(Context context) {
        Bundle userBundle = PropellerSDKStorage.loadUserDetails(context);
        return hasValidUser(userBundle);
    } // hasValidUser()

    public static boolean hasValidUser(Bundle userBundle) {
        boolean hasValidUser = false;
        if (userBundle != null) {
            String userId = userBundle.getString(PropellerSDKUserDetail.ID.value());
            String userToken = userBundle.getString(PropellerSDKUserDetail.TOKEN.value());
            // A user is valid only when both the id and the token are non-empty.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken)) {
                hasValidUser = true;
            } // if
        } // if
        return hasValidUser;
    } // hasValidUser()

    static boolean isFuelSDKBuild() {
        boolean isFuelSDKBuild;
        try {
            // Detection relies only on whether the class is present; any failure, not just
            // ClassNotFoundException, gives false.
            Class.forName("com.solvefen.lib.fuelsdk.fuel");
            isFuelSDKBuild = true;
        } catch (Exception e) {
            isFuelSDKBuild = false;
        } // catch
        return isFuelSDKBuild;
    } // isFuelSDKBuild()
} // PropellerSDKUtil
