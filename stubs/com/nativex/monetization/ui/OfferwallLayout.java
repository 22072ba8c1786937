// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the native offerwall: the offers its server answers, each opening its description.
package com.nativex.monetization.ui;

import android.app.Activity;
import android.content.Intent;

import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.OfferManager;

public class OfferwallLayout extends OfferListLayout {
    private final Activity activity;

    public OfferwallLayout(Activity activity, DeviceScreenSize screenSize) {
        super(activity, screenSize);
        this.activity = activity;
    }

    public void setRewardsSelected() { topBar.setRewardsSelected(); }
    public void setHistoryListener(OnClickListener listener) { topBar.setHistoryListener(listener); }
    public void setCloseListener(OnClickListener listener) { topBar.setCloseListener(listener); }

    public void refresh() {
        showOffers(OfferManager.getInstance().getOffers(), "No offers", offer -> {
            OfferDescriptionActivity.transitOffer = offer;
            activity.startActivity(new Intent(activity, OfferDescriptionActivity.class)
                    .putExtra(OfferDescriptionActivity.EXTRA_OFFER_TYPE, SDKResult.TYPE_NATIVE_OFFERWALL));
        });
    }

    public void downloadOffers() {
        ServerRequestManager.getInstance().downloadOffers(this::refresh);
    }
}
