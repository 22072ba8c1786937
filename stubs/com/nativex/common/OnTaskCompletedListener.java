// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a task's answer.
package com.nativex.common;

public interface OnTaskCompletedListener {
    void onTaskCompleted(String result);
}
