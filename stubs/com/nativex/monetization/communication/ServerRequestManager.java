// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its server calls: session, offers, offer clicks (a click opens the offer's page and enters the history).
package com.nativex.monetization.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.requests.GetQualifiedOffersRequest;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;

public class ServerRequestManager {
    private static final ServerRequestManager INSTANCE = new ServerRequestManager();

    public static ServerRequestManager getInstance() { return INSTANCE; }

    public void createSession() { SessionManager.createSession(); }
    public void endSession() { SessionManager.endSession(); }

    public void downloadOffers(Runnable done) {
        GetQualifiedOffersRequest request = new GetQualifiedOffersRequest();
        request.setDownloadParams(new OfferDownloadParams(0, 20));
        request.setListener((succeeded, response) -> {
            if (succeeded) OfferManager.getInstance().setOffers(((GetQualifiedOffersResponse) response).getOffers());
            done.run();
        });
        AsyncTaskManager.getInstance().executeImmediate(request);
    }

    public void saveOfferClick(Context context, OfferBasic offer, int actionType, OnTaskCompletedListener listener) {
        HistoryManager.getInstance().add(offer);
        SDKResultManager.userLeavesApp(actionType);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickUrl())));
        listener.onTaskCompleted(offer.getClickUrl());
    }

    public void nonRewardSaveOfferClick(Context context, OfferBasic offer, int actionType, OnTaskCompletedListener listener) {
        saveOfferClick(context, offer, actionType, listener);
    }
}
