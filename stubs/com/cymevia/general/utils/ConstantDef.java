// Stand-in for the ad SDK's (cymevia) build constants. A multi-environment (test) build of the SDK
// is chosen with the JVM setting cymevia.multiEnv=true; it lets the SDK talk to a plain-http server.
package com.cymevia.general.utils;

public class ConstantDef {
    private static boolean sDebugMode;

    public static void setDGM(boolean debug) { sDebugMode = debug; }

    public static boolean isMultiEnv() { return Boolean.getBoolean("cymevia.multiEnv"); }

    public static boolean isTestApp() { return false; }
}
