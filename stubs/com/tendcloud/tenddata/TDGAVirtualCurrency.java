// Stand-in for TalkingData's virtual-currency analytics (an analytics service, not in this tree).
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency
{
    public static void onReward(double amount, String reason)
    {
        TalkingDataGA.record("reward " + amount + " for " + reason);
    }
}
