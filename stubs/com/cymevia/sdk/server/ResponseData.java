// Stand-in for the ad SDK's (cymevia) raw server response.
package com.cymevia.sdk.server;

public class ResponseData {
    private int responseCode;
    private Integer forceGdprApplies;
    private String data;

    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int code) { responseCode = code; }
    public Integer getForceGdprApplies() { return forceGdprApplies; }
    public void setForceGdprApplies(int value) { forceGdprApplies = value; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
