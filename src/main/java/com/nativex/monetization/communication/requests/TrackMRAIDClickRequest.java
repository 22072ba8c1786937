/*
 * Sends an MRAID click tracking POST for one session and offer, and keeps it from running more
 * than once. A completion listener installed in the constructor records success and clears the
 * in-flight flag. sendRequest refuses while a send is in flight, and shouldExecute refuses after a
 * success or when either id is empty. A caller's listener is held separately and called from
 * inside the internal one.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Log;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.common.Utilities;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.responses.TrackMRAIDClickResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.mraid.MRAIDLogger;

public class TrackMRAIDClickRequest extends Request {

    private String sessionId;
    private String offerId;
    private OnRequestCompletedListener userListener;
    private boolean successful = false;
    private boolean requestIsExecuting = false;

    public TrackMRAIDClickRequest(String sessionId, String offerId) {
        super.setRequestType("Track RichMedia Click");
        super.setHttpAction(HTTP_ACTION.POST);
        super.setUrl(ServerConfig.applyConfiguration("Richmedia/TrackUrlRiderect/"));
        this.sessionId = sessionId;
        this.offerId = offerId;
        // Goes to the base class directly, bypassing the override below, so the internal listener
        // stays installed.
        super.setListener(new OnRequestCompletedListener() {
            @Override
            public void requestCompleted(boolean succeded, Response response) {
                // Success means the response text contains SUCCESS; any other outcome leaves it
                // false, so a later sendRequest may retry.
                successful = (response != null && response.getResponse().contains("SUCCESS"));
                requestIsExecuting = false;
                // Exceptions from the caller's listener are logged and do not leave the completion
                // path.
                try {
                    if (userListener != null) {
                        userListener.requestCompleted(succeded, response);
                    }
                } catch (Exception e) {
                    Log.e("TrackRichMediaVideoRequest failed to execute the request listener", e);
                }
            }
        });
    }

    @Override
    public Response generateResponse() {
        return new TrackMRAIDClickResponse();
    }

    @Override
    public void generateRequest() {
        String request = MonetizationJsonRequestManager.generateTrackMRAIDClickRequest(
                sessionId, offerId);
        super.setRequest(request);
    }

    @Override
    public boolean shouldExecute() {
        boolean canExecute = false;
        if (successful) {
            MRAIDLogger.d(getRequestType() + " already executed");
        } else if (Utilities.stringIsEmpty(sessionId)) {
            MRAIDLogger.d(getRequestType() + " failed - no session");
        } else if (Utilities.stringIsEmpty(offerId)) {
            MRAIDLogger.d(getRequestType() + " failed - no offer id");
        } else {
            canExecute = true;
        }
        return canExecute;
    }

    @Override
    public void setListener(OnRequestCompletedListener listener) {
        userListener = listener;
    }

    /**
     * E.g. two calls in a row with valid ids start one execution; after it completes with SUCCESS,
     * further calls only log that it already ran.
     */
    public void sendRequest() {
        if (!requestIsExecuting) {
            if (shouldExecute()) {
                requestIsExecuting = true;
                AsyncTaskManager.getInstance().executeImmediate(this);
            }
        }
    }
}
