// Stand-in for Meta Audience Network (an ad service, not served): who a reward is for.
package com.facebook.ads;

public class RewardData {
    private final String userId, currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }
}
