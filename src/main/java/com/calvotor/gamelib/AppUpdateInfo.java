package com.calvotor.gamelib;

public final class AppUpdateInfo {


    /**
     * These stay false and 0 until some code assigns them.
     */
    private static boolean s_isReady;
    private static int s_storeVersion;

    public static void RequestStoreInformation() {
    }

    public static int GetRetrievedStoreVersion() {
        return s_storeVersion;
    }

    public static boolean IsUpdateInfoReady() {
        return s_isReady;
    }


}
