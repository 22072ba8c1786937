// Stand-in for TalkingData's item analytics (an analytics service, not in this tree).
package com.tendcloud.tenddata;

public class TDGAItem
{
    public static void onPurchase(String item, int amount, double price)
    {
        TalkingDataGA.record("purchase " + item + " x" + amount + " at " + price);
    }
}
