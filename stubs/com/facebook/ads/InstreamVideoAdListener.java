// Stand-in for Meta Audience Network (an ad service, not served): an in-stream video's events.
package com.facebook.ads;

public interface InstreamVideoAdListener extends AdListener {
    void onAdVideoComplete(Ad ad);
}
