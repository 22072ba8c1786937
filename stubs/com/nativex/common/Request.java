// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a server request: built by the subclass, sent by AsyncTaskManager.
package com.nativex.common;

public abstract class Request {
    public enum HTTP_ACTION { GET, POST }

    private String url, requestType, request;
    private HTTP_ACTION httpAction = HTTP_ACTION.GET;
    private OnRequestCompletedListener listener;

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
    public void setRequestType(String type) { requestType = type; }
    public String getRequestType() { return requestType; }
    public void setHttpAction(HTTP_ACTION action) { httpAction = action; }
    public HTTP_ACTION getHttpAction() { return httpAction; }
    public void setRequest(String request) { this.request = request; }
    public String getRequest() { return request; }
    public void setListener(OnRequestCompletedListener listener) { this.listener = listener; }
    public OnRequestCompletedListener getListener() { return listener; }

    public abstract void generateRequest();
    public abstract Response generateResponse();
    public abstract boolean shouldExecute();
    protected void preExecuteJustBefore() {}
    protected void postExecuteImmediatelyAfter() {}

    public void runPreExecute() { preExecuteJustBefore(); }
    public void runPostExecute() { postExecuteImmediatelyAfter(); }
}
