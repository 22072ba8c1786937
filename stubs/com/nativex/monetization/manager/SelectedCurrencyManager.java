// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the currency chosen for rewards.
package com.nativex.monetization.manager;

public class SelectedCurrencyManager {
    private static final SelectedCurrencyManager INSTANCE = new SelectedCurrencyManager();
    private String currency;

    public static SelectedCurrencyManager getInstance() { return INSTANCE; }

    public void release() { currency = null; }
}
