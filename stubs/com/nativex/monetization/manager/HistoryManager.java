// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the offers that the user took (the history screen).
package com.nativex.monetization.manager;

import com.nativex.monetization.business.OfferBasic;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private static final HistoryManager INSTANCE = new HistoryManager();
    private final List<OfferBasic> taken = new ArrayList<>();

    public static HistoryManager getInstance() { return INSTANCE; }

    public synchronized void clear() { taken.clear(); }
    public synchronized void add(OfferBasic offer) { taken.add(offer); }
    public synchronized List<OfferBasic> getHistory() { return new ArrayList<>(taken); }
}
