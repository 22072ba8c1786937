// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the history screen: the offers taken.
package com.nativex.monetization.ui;

import android.app.Activity;

import com.nativex.monetization.manager.HistoryManager;

public class HistoryLayout extends OfferListLayout {
    public HistoryLayout(Activity activity, DeviceScreenSize screenSize) {
        super(activity, screenSize);
        topBar.setHistorySelected();
    }

    public void setOnCloseClick(OnClickListener listener) { topBar.setCloseListener(listener); }
    public void setOnRewardClick(OnClickListener listener) { topBar.setRewardsListener(listener); }
    public void refresh() { showOffers(HistoryManager.getInstance().getHistory(), "No offers taken yet", null); }
    public void downloadHistory() { refresh(); }
}
