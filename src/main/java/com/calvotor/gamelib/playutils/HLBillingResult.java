package com.calvotor.gamelib.playutils;

/**
 * A billing response code with its message, carried by HLBillingException.
 */
public class HLBillingResult
{
    int mResponse;
    String mMessage;

    public HLBillingResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
