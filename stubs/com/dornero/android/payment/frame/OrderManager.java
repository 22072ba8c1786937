// Stand-in for the store's payment frame (billing, not in this tree): creates an order on the
// store's server, which can't be had, so creating one fails.
package com.dornero.android.payment.frame;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

public class OrderManager
{
    public interface OrderCallback
    {
        void onSuccess(String orderId);

        void onFailure();
    }

    private static final OrderManager sInstance = new OrderManager();

    public static OrderManager getInstance()
    {
        return sInstance;
    }

    public void createOrder(int methodId, int orderType, float price, HashMap<String, Object> params, boolean retry, final OrderCallback callback)
    {
        RequestHelper.request("POST", "create_order", params, 0, null, new RequestCallback()
        {
            public void onSuccess(Object orderId)
            {
                callback.onSuccess(String.valueOf(orderId));
            }

            public void onFailure(ServerError error)
            {
                callback.onFailure();
            }
        });
    }
}
