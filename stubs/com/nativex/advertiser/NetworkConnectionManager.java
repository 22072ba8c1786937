// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its network check.
package com.nativex.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionManager {
    private final Context context;

    private NetworkConnectionManager(Context context) { this.context = context.getApplicationContext(); }

    public static NetworkConnectionManager getInstance(Context context) { return new NetworkConnectionManager(context); }

    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
