// Stand-in for the store's plug-in framework (not in this tree): device facts for an order's
// details. The subscriber and device ids need the phone permission, which the game does not ask
// for: they are empty.
package com.s1.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class DeviceUtils
{
    public static String getAppName(Context context)
    {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static NetworkInfo activeNetwork(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager == null) ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return (info == null) ? "none" : info.getTypeName().toLowerCase();
    }

    public static String getIpAddress()
    {
        try
        {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
        }
        catch (Exception e) {}
        return "";
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static String getImsi(Context context)
    {
        return "";
    }

    public static String getImei(Context context)
    {
        return "";
    }

    /** MD5 of the game's first signing certificate, in hex; empty when it has none. */
    public static String getApkSignature(Context context)
    {
        try
        {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) text.append(String.format("%02x", b));
            return text.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
