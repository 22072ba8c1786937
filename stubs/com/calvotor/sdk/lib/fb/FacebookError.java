// Stand-in for the bundled legacy Facebook SDK: an error answer from the Graph API.
package com.calvotor.sdk.lib.fb;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, String type) {
        super(message);
    }
}
