// Stand-in for the store's payment frame (billing, not in this tree): the order id as the store's
// server expects it; here it is left as it is.
package com.dornero.android.payment.frame;

public class OrderIdDisturber
{
    public static String disturb(String orderId)
    {
        return orderId;
    }
}
