// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): the progress shown
// while the payment is prepared.
package com.dornero.android.payment.tencent;

import android.app.ProgressDialog;
import android.content.Context;

class LoadingHelper
{
    private final ProgressDialog dialog;

    LoadingHelper(Context context)
    {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    void show()
    {
        dialog.show();
    }

    void dismiss()
    {
        dialog.dismiss();
    }
}
