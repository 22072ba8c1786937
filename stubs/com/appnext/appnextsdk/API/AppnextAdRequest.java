// Stand-in for the Appnext SDK (an ad service, not served): what an ad load asks for.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
    String category, postback;
    int minVideoLength, maxVideoLength, count = 1;

    public AppnextAdRequest setCategory(String category) { this.category = category; return this; }
    public AppnextAdRequest setPostback(String postback) { this.postback = postback; return this; }
    public AppnextAdRequest setMinVideoLength(int seconds) { minVideoLength = seconds; return this; }
    public AppnextAdRequest setMaxVideoLength(int seconds) { maxVideoLength = seconds; return this; }
    public AppnextAdRequest setCount(int count) { this.count = count; return this; }
}
