// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a request's answer.
package com.nativex.common;

public interface OnRequestCompletedListener {
    void requestCompleted(boolean succeeded, Response response);
}
