/*
 * Lets the user pay by entering a redeem code in a dialog. pay builds an AlertDialog with a label
 * and an EditText watched by InputWatcher. It adds Submit, Cancel and cancel-dialog listeners,
 * each given this plugin and the caller's handler. The dialog is stored in a package-visible
 * field, and its positive button starts disabled.
 */
package com.dornero.android.payment.redeem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.AbstractPaymentPlugin;

import java.util.HashMap;

public class RedeemPlugin extends AbstractPaymentPlugin {

	private static final String logTag = "Redeem";
	/**
	 * Set in onInitialize; createView reads every label from it, so pay must not run before
	 * initialization.
	 */
	ResourceLoader resources;
	AlertDialog dialog;

	@Override
	protected void onInitialize(Context context) {
		resources = new ResourceLoader(context);
		resources.addResources("skynet/payment/redeem", "string", new String[] { "values.xml" });
		resources.load();
	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler callback) {
		// No params are validated; "context" must hold an Activity.
		createView(params, callback);
	}

	private void createView(HashMap<String, Object> params, PluginResultHandler callback) {

		Activity activity = (Activity) params.get("context");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(resources.getString("TXT_REDEEM"));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView label = new TextView(activity);
		label.setText(resources.getString("TXT_INPUT_REDEEM"));
		layout.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		EditText input = new EditText(activity);
		// The watcher receives the plugin, not the field, and reaches the dialog through this
		// object.
		InputWatcher watcher = new InputWatcher(this);
		input.addTextChangedListener(watcher);
		layout.addView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		builder.setView(layout);

		// The submit listener is given the input field so it can read the entered code when
		// pressed.
		SubmitListener submitL = new SubmitListener(this, input, activity, callback);
		builder.setPositiveButton(resources.getString("TXT_SUBMIT"), submitL);

		builder.setNegativeButton(resources.getString("TXT_CANCEL"), new CancelListener(this, callback));

		CancelDialogListener cancelListener = new CancelDialogListener(this, callback);
		// Back-press or outside-touch cancels go to this listener, not to the negative button's
		// listener.
		builder.setOnCancelListener(cancelListener);

		dialog = builder.create();
		dialog.show();

		// getButton returns null until the dialog is shown, so the button can only be disabled
		// after show().
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btn.setEnabled(false);

	}

	@Override
	public boolean isEnabled() {
		// Reports enabled unconditionally because no external SDK class is needed.
		return true;
	}

}
