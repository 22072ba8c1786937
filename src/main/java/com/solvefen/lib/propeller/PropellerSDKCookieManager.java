/*
 * Wraps WebView cookie handling behind one static call per operation, each choosing an
 * implementation by whether the device runs below API 21 (LOLLIPOP). Below 21 the calls go to
 * CookieSyncManager and the older CookieManager methods; from 21 on, the sync calls do nothing and
 * removals use the asynchronous CookieManager methods. initialize has to run before startSync,
 * stopSync or sync on older devices, because those reach CookieSyncManager.getInstance.
 */
package com.solvefen.lib.propeller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class PropellerSDKCookieManager {
    /**
     * CookieSyncManager.getInstance throws IllegalStateException until createInstance has run,
     * which is why initialize must come first below API 21.
     */
    private static void initialize1(Context context) {
        CookieSyncManager.createInstance(context);
    }

    /**
     * Empty because none of the API 21 paths below touch CookieSyncManager, so there is nothing to
     * create.
     */
    @TargetApi(21)
    private static void initialize21(Context context) {
    }

    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   initialize1(context);
        else                                                        initialize21(context);
    }

    private static void startSync1() {
        CookieSyncManager.getInstance().startSync();
    }

    @TargetApi(21)
    private static void startSync21() {
    }

    /**
     * On API 21 and later startSync, stopSync and sync all reach empty methods, so callers can
     * keep calling them unconditionally on any version.
     */
    public static void startSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   startSync1();
        else                                                        startSync21();
    }

    private static void stopSync1() {
        CookieSyncManager.getInstance().stopSync();
    }

    @TargetApi(21)
    private static void stopSync21() {
    }

    public static void stopSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   stopSync1();
        else                                                        stopSync21();
    }

    private static void sync1() {
        CookieSyncManager.getInstance().sync();
    }

    @TargetApi(21)
    private static void sync21() {
    }

    public static void sync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   sync1();
        else                                                        sync21();
    }

    private static void removeAllCookies1() {
        CookieManager.getInstance().removeAllCookie();
    }

    @TargetApi(21)
    private static void removeAllCookies21() {
        // The null callback means nobody is told when the asynchronous removal finishes or whether
        // anything was removed, so cookies may still be present right after this returns.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void removeAllCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   removeAllCookies1();
        else                                                        removeAllCookies21();
    }

    private static void removeExpiredCookies1() {
        CookieManager.getInstance().removeExpiredCookie();
    }

    /**
     * Empty, so on API 21 and later removeExpiredCookies removes nothing.
     */
    private static void removeExpiredCookies21() {
    }

    public static void removeExpiredCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   removeExpiredCookies1();
        else                                                        removeExpiredCookies21();
    }

    private static void removeSessionCookies1() {
        CookieManager.getInstance().removeSessionCookie();
    }

    @TargetApi(21)
    private static void removeSessionCookies21() {
        // As with removeAllCookies, the null callback leaves the caller unaware of when the
        // removal completes.
        CookieManager.getInstance().removeSessionCookies(null);
    }

    public static void removeSessionCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   removeSessionCookies1();
        else                                                        removeSessionCookies21();
    }

    /**
     * Below API 21 the request is dropped, so the accept flag has no effect there.
     */
    private static void setAcceptThirdPartyCookies1(WebView webView, boolean accept) {
    }

    @TargetApi(21)
    private static void setAcceptThirdPartyCookies21(WebView webView, boolean accept) {
        // The setting is made per WebView, so each WebView that should accept third-party cookies
        // has to be passed in separately.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
    }

    public static void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)   setAcceptThirdPartyCookies1(webView, accept);
        else                                                        setAcceptThirdPartyCookies21(webView, accept);
    }
}
