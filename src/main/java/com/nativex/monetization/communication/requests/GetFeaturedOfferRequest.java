/*
 * Builds a POST request for the featured offer: the constructor sets the type, the configured URL
 * and the method, and generateRequest takes the JSON body from MonetizationJsonRequestManager. The
 * request runs only while SessionManager has a session, and the pre- and post-execute hooks start
 * and record a StatsD timer under one key, so it measures the call's duration.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

public class GetFeaturedOfferRequest extends Request {

    public GetFeaturedOfferRequest() {
        super.setRequestType("GetFeaturedOffer");
        super.setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Featured/Get"));
        super.setHttpAction(HTTP_ACTION.POST);
    }

    @Override
    public Response generateResponse() {
        return new GetFeaturedOfferResponse();
    }

    @Override
    public void generateRequest() {
        String request = MonetizationJsonRequestManager.getFeaturedOfferRequest();
        super.setRequest(request);
    }

    @Override
    public boolean shouldExecute() {
        return SessionManager.hasSession();
    }

    @Override
    protected void preExecuteJustBefore() {
        StatsDManager.timestamp("GetFeaturedOffer");
    }

    @Override
    protected void postExecuteImmediatelyAfter() {
        StatsDManager.recordTime("GetFeaturedOffer");
    }

}
