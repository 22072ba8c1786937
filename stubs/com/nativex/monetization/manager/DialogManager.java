// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its dialogs.
package com.nativex.monetization.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() { return INSTANCE; }

    public ProgressDialog showProgressDialog(Context context) { return ProgressDialog.show(context, null, "Loading..."); }

    public void showNoNetrowkConnectivityDialog(Context context) {
        new AlertDialog.Builder(context).setMessage("No network connection").setPositiveButton("OK", null).show();
    }
}
