// Stand-in for the ad SDK's (dorlebex) init listener.
package net.dorlebex.sdk;

public interface DorlebexInitializationListener {
    void onInitSuccess();
    void onInitError(DorlebexError error);
}
