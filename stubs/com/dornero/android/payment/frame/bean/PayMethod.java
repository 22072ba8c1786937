// Stand-in for the store's payment frame (billing, not in this tree): a payment method, as the
// store's payment settings describe it: its id, its plug-in and the steps it needs first.
package com.dornero.android.payment.frame.bean;

public class PayMethod
{
    public final int id;
    public final String plugin;
    public boolean needCreateOrder;
    public boolean needLogin;
    public boolean needOrderId;
    public boolean needRelatedApk = false;
    public String relatedApkPackage = null;
    public String payConfigKey = null;
    public boolean showPaidNotify = false;

    public PayMethod(int id, String plugin, boolean needCreateOrder, boolean needLogin, boolean needOrderId)
    {
        this.id = id;
        this.plugin = plugin;
        this.needCreateOrder = needCreateOrder;
        this.needLogin = needLogin;
        this.needOrderId = needOrderId;
    }
}
