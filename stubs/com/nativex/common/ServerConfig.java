// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the server's address: the JVM setting nativex.serverUrl (the loopback stand-in sets it), else the SDK's own.
package com.nativex.common;

public class ServerConfig {
    public static String applyConfiguration(String path) {
        String base = System.getProperty("nativex.serverUrl", "https://appclick.nativex.example");
        return base + (path.startsWith("/") ? "" : "/") + path;
    }
}
