// Stand-in for the ad SDK's (cymevia) init listener.
package com.cymevia.sdk;

public interface SDKInitializationListener {
    void onInitError(String error);
    void onInitSuccess();
}
