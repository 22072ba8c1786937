// Stand-in for the ad SDK's (cymevia) parsed server result.
package com.cymevia.sdk.server;

public class ResultData<T> {
    private int responseCode;
    private ResponseStatus responseStatus;
    private T data;

    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int code) { responseCode = code; }
    public ResponseStatus getResponseStatus() { return responseStatus; }
    public void setResponseStatus(ResponseStatus status) { responseStatus = status; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
