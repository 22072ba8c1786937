/*
 * Builds a POST request for qualified offers, with its JSON body made from the OfferDownloadParams
 * given through setDownloadParams, and times the call in StatsD under the native reward discovery
 * wall key.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.SessionManager;

public class GetQualifiedOffersRequest extends Request {
    private OfferDownloadParams params = null;
    /**
     * Cleared by generateRequest when no params are set; nothing sets it back to true, so once
     * cleared the request stays off for this object.
     */
    private boolean shouldExecute = true;

    public GetQualifiedOffersRequest() {
        super.setHttpAction(HTTP_ACTION.POST);
        super.setRequestType("GetQualifiedOffers");
        super.setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get"));
    }

    @Override
    public Response generateResponse() {
        return new GetQualifiedOffersResponse();
    }

    @Override
    public void generateRequest() {
        // Without params no body is set and the request is turned off, so shouldExecute returns
        // false even while a session exists.
        if (params == null) {
            shouldExecute = false;
            return;
        }

        String request = MonetizationJsonRequestManager.getQualifiedOffersRequest(params);

        super.setRequest(request);

    }

    @Override
    public boolean shouldExecute() {
        // only executes while a session exists
        return SessionManager.hasSession() ? shouldExecute : false;
    }

    @Override
    protected void preExecuteJustBefore() {
        StatsDManager.timestamp("NativeRewardDiscoveryWall");
    }

    @Override
    protected void postExecuteImmediatelyAfter() {
        StatsDManager.recordTime("NativeRewardDiscoveryWall");
    }

    /**
     * Must be called before generateRequest; a null here leads to the request being skipped.
     */
    public void setDownloadParams(OfferDownloadParams params) {
        this.params = params;
    }
}
