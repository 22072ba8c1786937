/*
 * Provides SMS billing through the SMSPurchase singleton and also joins app start-up as an
 * OnAppInitListener. onAppInit initialises MobileAgent, reads appId and appKey from payment config
 * 37, and calls smsInit with an SmsInitListener. pay checks appId, appKey and payCode, registers
 * an SMS-send receiver, sets the app info on the singleton again and places the order with an
 * SmsOrderCallback. unregisterSmsReceiver removes the receiver and sends a report event while
 * stateCode is 888. isInitialized reports the static initialized flag, which this class only
 * reads.
 */
package com.dornero.android.payment.mm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.dsstate.track.DsStateAPI;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.internal.SdkCore;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.interfaces.PaymentFrameAbstract;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;

import java.util.HashMap;
import java.util.Map;

import mm.sms.purchasesdk.SMSPurchase;

public class SmsMmPlugin extends AbstractPaymentPlugin implements OnAppInitListener {

	private static final String logTag = "SmsMmPlugin";

	private ResourceLoader resources;

	private BroadcastReceiver smsReceiver;
	private static final int payConfigId = 37;

	@Override
	protected void onInitialize(Context context) {
		resources = new ResourceLoader(context);
		// Loads the strings that getString returns. Calling getString before onInitialize throws a
		// NullPointerException because resources is still null.
		resources.addResources("skynet/payment/sms_mm", "string", new String[] { "values.xml" });
		resources.load();

	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler callback) {
		
		DsStateAPI.onActionReportEvent(160009);
		
		String appId = (String) params.get("appId");
		String appKey = (String) params.get("appKey");
		String paycode = (String) params.get("payCode");
		// Any missing value ends the call with an ERROR "not_supported" result.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(paycode)) {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not_supported"));
			}
			return;
		}

		// Registration happens only after validation passes, so a rejected call leaves no receiver
		// behind.
		registerSmsReceiver();

		Activity activity = (Activity) params.get("context");

		SMSPurchase smsPurchase = SMSPurchase.getInstance();
		// App info is set on each call from the payment params, replacing whatever onAppInit set
		// on the shared singleton.
		smsPurchase.setAppInfo(appId, appKey);
		smsPurchase.smsOrder(activity, paycode, new SmsOrderCallback(this, activity, callback, appId));
	}

	private void registerSmsReceiver() {
		if (null == smsReceiver) {
			smsReceiver = new SmsReceiver(this);
		}

		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts whose action equals this exact string reach the receiver.
		intentFilter.addAction("aspire.iap.SMS_SEND_ACTIOIN");
		getApplicationContext().registerReceiver(smsReceiver, intentFilter);
	}

	/**
	 * Starts at 888, and unregisterSmsReceiver reports its event only while the value is
	 * unchanged.
	 */
	int stateCode = 888;

	final void unregisterSmsReceiver() {
		if (smsReceiver != null) {
			try {
				// The exception thrown when the receiver is not registered is swallowed, so
				// teardown always clears the field.
				getApplicationContext().unregisterReceiver(smsReceiver);
			} catch (Exception e) {
			}
			smsReceiver = null;
		}
		if (888 == stateCode) {
			DsStateAPI.onActionReportEvent(160012);
		}
	}

	public String getString(String name) {
		return resources.getString(name);
	}

	@Override
	public void onAppInit(Activity ctx) {
		// 初始化CM：设置app_id和渠道号
		String channelId = ChannelUtils.getChannelId(ctx);
		// MobileAgent is given the mm_sms_app_id value from the SDK config together with the
		// channel id.
		MobileAgent.init(ctx, SdkCore.getInstance().getConfig("mm_sms_app_id"), channelId);
		// The "payment" plugin must be a PaymentFrameAbstract, and config 37 must return a map
		// holding appId and appKey.
		Map<String, Object> payConfig = ((PaymentFrameAbstract) PluginManager.getInstance(ctx).getPlugin("payment")).getPayConfig(payConfigId);
		String appId = (String) payConfig.get("appId");
		String appKey = (String) payConfig.get("appKey");
		if (SdkConfig.DEBUG) {
			Log.i(logTag, "appId=" + appId);
		}
		SMSPurchase smsPurchase = SMSPurchase.getInstance();
		smsPurchase.setAppInfo(appId, appKey);
		// The outcome of initialisation is handed to SmsInitListener, which holds this plugin.
		smsPurchase.smsInit(ctx, new SmsInitListener(this));
	}

	@Override
	public boolean isEnabled() {
		boolean enalbed = false;
		try {
			ClassLoader cl = getClass().getClassLoader();
			// Catching Throwable also covers NoClassDefFoundError and other linkage errors, so a
			// missing SDK simply reports false.
			Class.forName("mm.sms.purchasesdk.SMSPurchase", false, cl);
			enalbed = true;

		} catch (Throwable e) {
		}
		return enalbed;
	}
	
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Static, so its value is shared by every instance of the plugin.
	 */
	static boolean initialized;
	
	@Override
	public String getPayChannelId() {
		// The channel id is looked up from the SdkCore context, not from an Activity.
		return ChannelUtils.getChannelId(SdkCore.getInstance().getContext());
	}
}
