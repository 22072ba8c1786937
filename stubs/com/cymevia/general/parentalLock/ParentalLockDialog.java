// Stand-in for the ad SDK's (cymevia) parental gate: on while the preference "parental_lock" says
// so; its dialog lets a grown-up pass or closes.
package com.cymevia.general.parentalLock;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

public class ParentalLockDialog {
    public interface IOnParentalDialogListener {
        void onCloseDialog();
        void onInputPass(boolean isAccessGranted);
    }

    public static boolean isParentalLockActive(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("parental_lock", false);
    }

    public static void startParentalDialog(Context context, boolean cancelable, float widthRatio, float heightRatio,
                                           IOnParentalDialogListener listener) {
        new AlertDialog.Builder(context).setMessage("Ask a grown-up to continue").setCancelable(cancelable)
                .setPositiveButton("I am a grown-up", (d, w) -> listener.onInputPass(true))
                .setNegativeButton("Close", (d, w) -> { listener.onInputPass(false); listener.onCloseDialog(); })
                .show();
    }
}
