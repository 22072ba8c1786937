/*
 * Offers carrier-billing payment through the Huafubao SDK. pay checks the merchant and goods
 * values, builds a non-cancelable progress dialog and registers an SMS-send receiver. It then
 * posts a PayRunnable on uiHandler, carrying a Huafubao instance whose PayCallback holds that
 * dialog and the caller's handler. unregisterSmsReceiver, visible within the package, removes the
 * receiver and sends a report event while stateCode still holds 888.
 */
package com.dornero.android.payment.hfb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dsstate.track.DsStateAPI;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.utils.LogUtil;
import com.umpay.huafubao.Huafubao;

import java.util.HashMap;

public class HfbSmsPlugin extends AbstractPaymentPlugin {

	private static final String logTag = "HfbSmsPlugin";
	private BroadcastReceiver smsReceiver;
	private static final int retryLimit = 100;
	/**
	 * Starts at 888, and unregisterSmsReceiver sends its report event only while the value is
	 * still 888.
	 */
	int stateCode = 888;

	@Override
	protected void onInitialize(Context context) {
	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler callback) {
		
		DsStateAPI.onActionReportEvent(160110);

		Activity activity = (Activity) params.get("context");

		final String merId = (String) params.get("merId");
		String goodId = (String) params.get("goodsId");
		// The price is read as a Double in whole units and truncated to hundredths, so 12.5
		// becomes "1250". A missing or non-Double goodsPrice throws here, before the emptiness
		// check below.
		String merPrivate = (int) (((Double) params.get("goodsPrice")) * 100) + "";
		final String desc = (String) params.get("desc");
		
		// If an id is missing, the call ends with an ERROR "not_supported" result, and no
		// receiver, dialog or payment is started.
		if (TextUtils.isEmpty(merId) || TextUtils.isEmpty(goodId) || TextUtils.isEmpty(merPrivate)) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not_supported"));
			}
			return;
		}
		
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在支付，请稍候...");
		
		// The receiver is registered before the SDK object is created, so send broadcasts raised
		// during the payment can reach it.
		registerSmsReceiver();
		
		Huafubao huafubao = new Huafubao(activity, new PayCallback(this, progressDialog, callback, activity));
		
		// The order id joins the three values with '#', so merId M1, goodsId G2 and price 1250
		// give "M1#G2#1250".
		final String tOrderId = merId + "#" + goodId + "#" + merPrivate;
		LogUtil.d(logTag, "pay params merId=" + merId + " goodId=" + goodId + " merPrivate=" + merPrivate);
		// The payment is not started inline; it runs later on the UI thread through uiHandler.
		uiHandler.post(new PayRunnable(this, desc, progressDialog, tOrderId, huafubao, activity, callback));
	}

	private void registerSmsReceiver() {
		// One receiver instance is reused across calls, but each call registers it again with a
		// new filter on the application context.
		if (null == smsReceiver) {
			smsReceiver = new SmsReceiver(this);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SMS_SEND_ACTION");
		getApplicationContext().registerReceiver(smsReceiver, intentFilter);
	}

	final void unregisterSmsReceiver() {
		if (smsReceiver != null) {
			// Android throws IllegalArgumentException when unregistering a receiver that is not
			// registered. Any exception is swallowed so the field is still cleared.
			try {
				getApplicationContext().unregisterReceiver(smsReceiver);
			} catch (Exception e) {
			}
			smsReceiver = null;
		}
		if (888 == stateCode) {
			DsStateAPI.onActionReportEvent(160113);
		}
	}

	@Override
	public boolean isEnabled() {
		boolean enalbed = false;
		try {
			ClassLoader cl = getClass().getClassLoader();
			// Passing false for initialize only checks that the SDK class can be loaded, without
			// running its static initializers.
			Class.forName("com.umpay.huafubao.Huafubao", false, cl);
			enalbed = true;
		} catch (Exception e) {
		}
		return enalbed;
	}
}
