// Stand-in for the store's payment frame (billing, not in this tree): the products and payment
// methods on sale (what the store's products list and payment settings hold, added by the host),
// the start of a payment screen, and the end of a transaction, handed to the payer's handler.
package com.dornero.android.payment.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dornero.android.payment.frame.bean.Item;
import com.dornero.android.payment.frame.bean.PayMethod;
import com.dornero.android.payment.frame.ui.SkynetPayActivity;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.AbstractPaymentPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentPlugin
{
    private static final PaymentPlugin sInstance = new PaymentPlugin();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final Map<Integer, PayMethod> methods = new LinkedHashMap<Integer, PayMethod>();
    private int lastTransactionId = 0;
    private PluginResultHandler resultHandler;
    private Activity activity;

    public static PaymentPlugin getInstance()
    {
        return sInstance;
    }

    public void addItem(Item item)
    {
        items.put(item.product.identifier, item);
    }

    public void addMethod(PayMethod method)
    {
        methods.put(method.id, method);
    }

    /** Opens the payment screen for the product with the given method; the handler gets the end. */
    public void pay(Activity activity, String identifier, int methodId, PluginResultHandler handler)
    {
        this.activity = activity;
        resultHandler = handler;
        activity.startActivity(new Intent(activity, SkynetPayActivity.class)
            .putExtra("method", methodId)
            .putExtra("transaction_id", ++lastTransactionId)
            .putExtra("identifier", identifier)
            .putExtra("methods_count", methods.size()));
    }

    public Item findItemByIdentifier(String identifier)
    {
        return items.get(identifier);
    }

    public PayMethod getMethod(int methodId)
    {
        return methods.get(methodId);
    }

    public PayMethod getVipMethod(int methodId)
    {
        return methods.get(methodId);
    }

    /** The store's texts ship with its SDK, not here: a text reads as its name. */
    public String getString(String name)
    {
        return name;
    }

    public void post(Runnable runnable)
    {
        uiHandler.post(runnable);
    }

    public void makeToast(final String text)
    {
        uiHandler.post(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public String getCurrentGivensId()
    {
        return null;
    }

    public void onTransactionFinished(AbstractPaymentPlugin plugin, Bundle transaction, PluginResult result)
    {
        System.out.println("payment finished: " + result + " " + transaction);
        if (resultHandler != null) resultHandler.onHandlePluginResult(result);
    }
}
