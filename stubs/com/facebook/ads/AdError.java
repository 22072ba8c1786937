// Stand-in for Meta Audience Network (an ad service, not served): an ad error.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError SHOW_CALLED_BEFORE_LOAD_ERROR = new AdError(7000, "Show called before load");
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
}
