// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the web offerwall\'s page events.
package com.nativex.monetization.interfaces;

public interface OnWebOfferwallEvent {
    void closeOfferwall();
    void sendFeedback();
}
