// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the offers downloaded for the offerwall.
package com.nativex.monetization.manager;

import com.nativex.monetization.business.OfferBasic;

import java.util.ArrayList;
import java.util.List;

public class OfferManager {
    private static final OfferManager INSTANCE = new OfferManager();
    private final List<OfferBasic> offers = new ArrayList<>();

    public static OfferManager getInstance() { return INSTANCE; }

    public synchronized void clear() { offers.clear(); }
    public synchronized void setOffers(List<OfferBasic> list) { offers.clear(); offers.addAll(list); }
    public synchronized List<OfferBasic> getOffers() { return new ArrayList<>(offers); }
}
