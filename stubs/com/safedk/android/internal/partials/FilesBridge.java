// Stand-in for SafeDK (an SDK-monitoring layer compiled into other SDKs' bytecode; not served): its switch for watching an SDK's file use (on here).
package com.safedk.android.internal.partials;

public class FilesBridge {
    public static boolean isFilesEnabled(String sdk) { return true; }
}
