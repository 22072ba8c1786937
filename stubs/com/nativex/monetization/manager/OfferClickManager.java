// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the guard against double clicks on an offer.
package com.nativex.monetization.manager;

public class OfferClickManager {
    private static boolean disabled;

    public static synchronized boolean isClickDisabled() { return disabled; }
    public static synchronized void disableClick() { disabled = true; }
    public static synchronized void enableClick() { disabled = false; }
}
