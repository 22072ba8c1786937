package com.calvotor.hlsdk.network;

/**
 * Callback that will be notified when a POST request has completed, along with the relevant server response code.
 */
public interface Result
{

    /**
     * The server response code that represents a failure to POST data successfully.
     */
    public static final int FAILED = 0;

    /**
     * The server response code that represents a successful POST.
     */
    public static final int SUCCESS = 200;

    /**
     * Notifies the receiver that the specified POST request has completed (or failed) with the provided server response code.
     *
     * @param code The response to the request
     * @param message The response message for the request
     */
    void response(int code, String message);

} // End of Result interface.
