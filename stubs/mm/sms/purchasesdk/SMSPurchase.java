// Stand-in for China Mobile's MM SMS purchase SDK (a billing service, not in this tree): starts up,
// and answers every order unpaid.
package mm.sms.purchasesdk;

import android.content.Context;

public class SMSPurchase
{
    public interface Listener
    {
        void onInitFinish(boolean ok);

        void onBillingFinish(boolean paid, String message);
    }

    private static final SMSPurchase sInstance = new SMSPurchase();

    public static SMSPurchase getInstance()
    {
        return sInstance;
    }

    public void setAppInfo(String appId, String appKey) {}

    public void smsInit(Context context, Listener listener)
    {
        listener.onInitFinish(true);
    }

    public void smsOrder(Context context, String payCode, Listener listener)
    {
        listener.onBillingFinish(false, "not paid");
    }
}
