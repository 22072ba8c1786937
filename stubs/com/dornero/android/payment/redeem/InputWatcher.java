// Stand-in helper of the store's redeem-code plug-in (not in this tree): the submit button is
// enabled only while a code is typed.
package com.dornero.android.payment.redeem;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

class InputWatcher implements TextWatcher
{
    private final RedeemPlugin plugin;

    InputWatcher(RedeemPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s)
    {
        if (plugin.dialog != null) plugin.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
    }
}
