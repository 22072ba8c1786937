package com.calvotor.hlsdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

public class Connectivity {

    /**
     * Maps a ConnectivityManager type constant to the lowercase string listed in the
     * detectConnectionType documentation.
     */
    private static String parseNetworkType(int value) {
        // Any type constant without a case below falls through to the default and yields
        // "unknown", so the result is never null.
        String act = "unknown";

        switch (value) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                act = "bluetooth";
                break;
            case ConnectivityManager.TYPE_DUMMY:
                act = "dummy";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                act = "ethernet";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                act = "mobile";
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                act = "mobile_dun";
                break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                act = "mobile_hipri";
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:
                act = "mobile_mms";
                break;
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                act = "mobile_supl";
                break;
            case ConnectivityManager.TYPE_WIFI:
                act = "wifi";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                act = "wimax";
                break;
            case ConnectivityManager.TYPE_VPN:
                act = "vpn";
                break;
            default:
                break;
        }

        return act;
    }

    /**
     * Detect the network type, providing one of the following value (strings):
     * - "none": no network connection, no network interface is up
     * - "mobile": connected through a mobile data connection
     * - "wifi": connected through WIFI
     * - "mobile_mms": mobile MMS specific interface
     * - "mobile_supl": connected through a mobile SUPL network
     * - "mobile_dun": mobile DUN network specific interface
     * - "mobile_hipri": mobile HIPRI network specific interface
     * - "wimax": connected through WIMAX
     * - "bluetooth": connected through bluetooth
     * - "dummy": dummy network interface
     * - "ethernet": connected through Ethernet
     * - "vpn": connected through VPN
     * - "unknown": any other type, such as network device not yet recognized
     *
     * @return the network type as string
     */
    public static String detectConnectionType(Context androidContext) {
        // Stays "none" when the connectivity service is unavailable or no network is active, so
        // callers can tell "no connection" apart from "unknown", which means a connection of an
        // unlisted type.
        String act = "none";

        ConnectivityManager cm =
                (ConnectivityManager) androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                act = parseNetworkType(networkInfo.getType());
            }
        }
        return act;
    }

    /**
     * Gets the number of received bytes. Return value is in bytes or -1 if TrafficStats is not
     * supported on the device.
     *
     * @return bytes received
     */
    public static long getBytesRx() {
        // Counts only this app's own UID, not the whole device. The value is cumulative, so usage
        // over an interval is the difference of two readings, e.g. 5000 then 8000 gives 3000
        // bytes.
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    /**
     * Gets the number of transmitted bytes. Return value is in bytes or -1 if TrafficStats is not
     * supported on the device.
     *
     * @return bytes transmitted
     */
    public static long getBytesTx() {
        // Same UID scope and cumulative counting as getBytesRx, so check for -1 before subtracting
        // two readings.
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }
}
