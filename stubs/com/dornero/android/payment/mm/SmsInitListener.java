// Stand-in helper of the store's MM SMS plug-in (billing, not in this tree): marks the plug-in
// initialised once the SDK has started.
package com.dornero.android.payment.mm;

import mm.sms.purchasesdk.SMSPurchase;

class SmsInitListener implements SMSPurchase.Listener
{
    SmsInitListener(SmsMmPlugin plugin) {}

    @Override
    public void onInitFinish(boolean ok)
    {
        SmsMmPlugin.initialized = ok;
    }

    @Override
    public void onBillingFinish(boolean paid, String message) {}
}
