/*
 * Runs one payment attempt for a single item as an Activity: onCreate validates the intent extras,
 * looks up the item, its pay method and the payment plugin named by that method, then calls
 * startPaymentPlugin. That dispatch goes through createOrder (background login if needed, then
 * OrderManager), through login, or straight to pay, and every branch converges on pay and
 * commonPayAction, which merges config parameters, optionally builds an order id and hands params
 * to the plugin. Each outcome, whether success, failure, user cancel or destruction mid-flow,
 * funnels into notifyTransaction, which sets transactionNotified, finishes the Activity and
 * forwards a result Bundle to paymentPlugin.onTransactionFinished when the forwarding rule allows
 * it. Shared state includes params, payPlugin, waitDialog and the transactionNotified flag.
 */
package com.dornero.android.payment.frame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.s1.google.gson.JsonElement;
import com.s1.google.gson.JsonObject;
import com.s1.lib.config.LibConfig;
import com.s1.lib.internal.RuntimeContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.util.DeviceUtils;
import com.dornero.android.payment.frame.BiRecorder;
import com.dornero.android.payment.frame.OrderIdDisturber;
import com.dornero.android.payment.frame.OrderManager;
import com.dornero.android.payment.frame.PaymentPlugin;
import com.dornero.android.payment.frame.SecuritySoftwareDetector;
import com.dornero.android.payment.frame.bean.Item;
import com.dornero.android.payment.frame.bean.PayMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 交易界面：根据传入的支付方式启动相应的支付插件，与服务器交互创建订单，并回调交易结果
 * 
 * 支持输入参数
 * - method 当前所使用的支付方式
 * - transaction_id 本次交易ID
 * - identifier 用于识别交易的Item
 * - methods_count 可用支付方式的数量
 */
@SuppressWarnings("deprecation")
public class SkynetPayActivity extends Activity {

	private static final String TAG = "SkynetPayActivity";

	/**
	 * Sentinel returned by getIntExtra when the result intent has no "sms_code" extra; any other
	 * value is attached to the OK result in onActivityResult.
	 */
	private static final int DEFAULT_SMS_CODE = 0x3df;
	/**
	 * A "type_payment_net" extra equal to this value makes onActivityResult report a plain OK with
	 * no sms data.
	 */
	private static final int DEFAULT_FLAG = 0x01;

	/**
	 * 关闭进度
	 */
	public final static int METHOD_CLOSE_PAYING = -2;

	/**
	 * Passed to the plugin as the "tel" parameter; COMPANY goes in as "company".
	 */
	public final static String TEL = "4000000000";

	public final static String COMPANY = "示例企业";


	/**
	 * Singleton used for item and method lookup, localized strings, toasts, posting Runnables and
	 * the final onTransactionFinished callback.
	 */
	PaymentPlugin paymentPlugin;


	/**
	 * Read from the "method" extra; -1 when the extra is absent, which onCreate rejects as
	 * invalid.
	 */
	private int methodId;

	private PayMethod payMethod;
	private Item item;

	/**
	 * Only echoed back in the result Bundle under "transaction_id".
	 */
	private int transactionId;
	
	/**
	 * Built in onCreate, extended by generateParamsFromConfig, generateOrderId and the
	 * order-creation callback, then passed whole to payPlugin.pay.
	 */
	HashMap<String, Object> params;

	private PluginManager pluginManager = null;
	/**
	 * Resolved by name in onCreate; stays null when the method or plugin name cannot be found.
	 */
	AbstractPaymentPlugin payPlugin = null;

	/**
	 * 支付处理中对话框
	 */
	ProgressDialog waitDialog;



	/**
	 * 界面创建时间，用于生成orderId
	 */
	private long startTime;
	
	/**
	 * 是否已经回调交易结果
	 */
	boolean transactionNotified= false;


	/**
	 * Kept so notifyTransaction can dismiss it and showPaidNotify can decide whether to build
	 * another.
	 */
	private AlertDialog paidNotifyDialog;


    /**
     * From "methods_count"; when greater than 1, ERROR and CANCEL results are not forwarded by
     * notifyTransaction, presumably leaving another method to be tried.
     */
    private int methodsCount;


    /**
     * Dismisses any current wait dialog at once, but builds the replacement inside a posted
     * Runnable, so waitDialog stays null until that Runnable runs.
     */
    private void showWaitDialog(final String message) {
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception e) {
                // ignore exception
            }
            waitDialog = null;
        }
        paymentPlugin.post(new Runnable() {
            public void run() {
                waitDialog = new ProgressDialog(SkynetPayActivity.this);
                waitDialog.setMessage(message);
                waitDialog.show();
            }

        });
    }

    /**
     * Same dismissal as the first half of showWaitDialog, swallowing exceptions from a dialog
     * whose window is already gone.
     */
    private void closeLoadingDialog() {
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (Exception e) {
                // ignore exception
            }
            waitDialog = null;
        }
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (LibConfig.DEBUG) {
			Log.i(TAG, "onCreate");
		}
		
		// Set only when unset; this creation time feeds the order id and the client_time and
		// callback_use_time figures in notifyTransaction.
		if (startTime == 0) {
		    //起始计时
		    startTime = System.currentTimeMillis();
		}

        pluginManager = PluginManager.getInstance(this);
        paymentPlugin = PaymentPlugin.getInstance();
		Intent intent = this.getIntent();
		// Missing extras fall back to defaults: -1 for method and methods_count, so the validity
		// check below rejects them.
		methodId = intent.getIntExtra("method", -1);
		transactionId = intent.getIntExtra("transaction_id", -211901085);

		String identifier = intent.getStringExtra("identifier");
		methodsCount = intent.getIntExtra("methods_count", -1);
		// A null or unknown identifier leaves item null, which is reported as "invalid args".
		item = paymentPlugin.findItemByIdentifier(identifier);

		/**
		 * methodId == METHOD_CLOSE_PAYING，是来自交易UI中的关闭操作
		 */
		if (methodId == METHOD_CLOSE_PAYING) {

			/**
			 * 用户取消，回调取消结果
			 */
			notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));

		} else if (item == null || methodId == -1 || methodsCount <= 0) {
			// Any of these three failures ends the attempt with ERROR before a plugin is touched;
			// because item may be null here, notifyTransaction guards item before reading it.
			Log.e(TAG, "unknown arguments passed in");
			notifyTransaction(new PluginResult(PluginResult.Status.ERROR,"invalid args"));

		} else if (item.isOwned) {
			/**
			 * 有效性检查通过后，接下来检查是否存在重复购买
			 */
			Log.e(TAG, "product already owned.");
			notifyTransaction(new PluginResult(PluginResult.Status.ERROR,
					"already owned"));

		}  else {

			/**
			 * 根据methodId找到支付方式及对应的支付插件
			 */
			boolean found = false;

			// VIP items resolve methodId against a separate method table.
			if (item.isVip) {
				payMethod = paymentPlugin.getVipMethod(methodId);
			} else {
				payMethod = paymentPlugin.getMethod(methodId);
			}

			// Base parameters every plugin receives; pay-config entries and "order.id" are added
			// to this same map later.
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("context", this);
			parameters.put("tel", TEL);
			parameters.put("company", COMPANY);

			parameters.put("name", this.item.product.name);
			parameters.put("desc", this.item.product.description);
			parameters.put("price", this.item.product.price);

			/** 游戏名称 */
			parameters.put("game.name", DeviceUtils.getAppName(this));
			parameters.put("id", this.item.product.id);
			parameters.put("isVipProduct", this.item.isVip);
			parameters.put("identifier", this.item.product.identifier);

			/** 图标 */
			parameters.put("icon", this.item.product.icon);

			params = parameters;
			
			if (payMethod == null) {
				Log.e(TAG, "found no method in payment_config.xml, id="
						+ methodId);
			} else {
				// method对plugin的映射关系
				String pluginName = payMethod.plugin;
				if (TextUtils.isEmpty(pluginName)) {
					Log.e(TAG,
							"method in payment_config.xml maps an empty plugin, id="
									+ methodId);
				} else {
					Log.e(TAG, "method in mPluginManager=" + pluginManager);

					// The plugin registered under the method's plugin name is assumed to be an
					// AbstractPaymentPlugin.
					payPlugin = (AbstractPaymentPlugin) pluginManager
							.getPlugin(pluginName);
					Log.e(TAG, "method in mInterface=" + payPlugin);
					found = true;
				}
			}

			// found is true only when a method exists and names a non-empty plugin; otherwise
			// ERROR "config error" is reported and startPaymentPlugin never runs.
			if (found == false) {
				notifyTransaction(new PluginResult(PluginResult.Status.ERROR, "config error"));
				return;
			}

			
		Log.e(TAG, "method in mInterface 222=" + payPlugin);

			// The plugin gets onCreate with the saved state before any order, login or pay step
			// starts.
			payPlugin.onCreate(SkynetPayActivity.this, savedInstanceState);
			/**
			 * 启动支付插件
			 */
			startPaymentPlugin();
		}

	}



	/**
	 * Builds a new dialog whenever none has been created yet or no result has been reported, so a
	 * dialog can be shown again on each focus gain until notifyTransaction runs; OK reports WAIT
	 * and cancel reports CANCEL.
	 */
	private void showPaidNotify() {
		// 防止重复
		if (paidNotifyDialog == null || transactionNotified == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(paymentPlugin
					.getString("paid_notify_title"));
			builder.setMessage(paymentPlugin
					.getString("paid_notify_msg"));
			builder.setPositiveButton(
					paymentPlugin.getString("paid_notify_ok"),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							notifyTransaction(new PluginResult(
									PluginResult.Status.WAIT));
						}
					});
			builder.setNegativeButton(
					paymentPlugin
							.getString("paid_notify_cancel"),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							notifyTransaction(new PluginResult(
									PluginResult.Status.CANCEL));
						}
					});
			// Together with setCancelable(false) below, Back cannot dismiss this dialog, so one of
			// its two buttons must be pressed to report a result.
			builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {


				}
			});
			builder.setCancelable(false);
			// show can throw if the window is already gone; the trace is printed only while no
			// result has been reported yet.
			try {
				paidNotifyDialog = builder.create();
				paidNotifyDialog.show();
			} catch (Exception e) {
				if (transactionNotified == false) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * 启动相应的支付插件，按支付方式配置先创建订单或登录
	 */
	private void startPaymentPlugin() {
		// Order creation takes priority over login; both paths end in pay(), and the third branch
		// pays at once.
		if (payMethod.needCreateOrder) {
			createOrder(callback);
		} else if (payMethod.needLogin) {
			login();

		} else { // do pay
			pay();
		}
	}

	/**
	 * 从配置文件当前方式下找出Payment参数
	 */
	private void generateParamsFromConfig() {

		// Only methods with a payConfigKey pull extra parameters; for those the item must have a
		// payConfig map, or the attempt throws.
		String payParam = payMethod.payConfigKey;
		if (!TextUtils.isEmpty(payParam)) {

			if (item.payConfig == null) {
				throw new RuntimeException("products.txt is error!!!");
			}

			HashMap hashMap = item.payConfig.get(payParam);
			if (hashMap != null) {
				HashMap<String, Object> newParams = this.params;
				Set<String> keySet = (Set<String>) hashMap.keySet();
				// Config entries overwrite base parameters with the same key, for example a config
				// "price" replaces the product price.
				for (String key : keySet) {
					newParams.put(key, hashMap.get(key));
				}
			}

		}
	}

	/**
	 * 产生支付流水号，存放于params.put("order.id" ...)中
	 */
	private void generateOrderId() {
		// The user plugin is fetched through a null context, so this relies on PluginManager
		// already holding an instance.
		UserInterface up = (UserInterface) PluginManager.getInstance((Context) null).getPlugin("user");

		// ORDER_ID
		String orderId = ((String) up.getExtendValue("PID")) + "_"
				+ ((String) up.getExtendValue("GID")) + "_"
				+ RuntimeContext.getInstance().getClientId() + "_"
				+ item.product.id + "_" + startTime;

		// Before disturbing, the id is PID, GID, client id, product id and startTime joined by
		// underscores, for example p_g_c_7_1000.
		if (LibConfig.DEBUG) {
			Log.i(TAG, "before disturbing, orderId=" + orderId);
		}
		String needDisturbed = OrderIdDisturber.disturb(orderId);
		if (LibConfig.DEBUG) {
			Log.i(TAG, "after disturbing, orderId=" + needDisturbed);
		}
		// Overwrites any "order.id" already stored from server order creation.
		params.put("order.id", needDisturbed);
	}

	/**
	 * 制定不同支付方式的支付动作
	 * */
	final void commonPayAction() {
		// Config merge and order id must both finish before the Runnable reads params.
		generateParamsFromConfig();
		if (payMethod.needOrderId) {
			generateOrderId();
		}
		// 放ui线程运行
		paymentPlugin.post(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "ORDER_ID=" + params.get("order.id"));
				// notifyTransaction is the plugin's completion callback, so the plugin's result
				// closes this Activity.
				payPlugin.pay(params, SkynetPayActivity.this::notifyTransaction);
			}
		});
	}

	/**
	 * Final gate before paying: a method that depends on another app first checks that its package
	 * is installed.
	 */
	final void pay() {

		if (payMethod.needRelatedApk) {
			
			// 必须安装相应的支付插件
			String relatedApkPackage = payMethod.relatedApkPackage;
			if (TextUtils.isEmpty(relatedApkPackage)) {
				throw new RuntimeException(
						"need related apk, but attribute 'relatedApkPackage' was not set");
			}
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, which
				// routes to the install prompt.
				this.getPackageManager().getPackageInfo(relatedApkPackage, 0);

			} catch (PackageManager.NameNotFoundException e) {
				// 插件未安装，提示安装并监听安装完成
				showInstallPluginDialog();
				// The receiver waits for PACKAGE_ADDED; pay stops here and commonPayAction is not
				// called on this path.
				registerThirdPartPayPackageReceiver(relatedApkPackage);
				return;
			}
		}

		commonPayAction();
	}



	/**
     * 显示插件安装对话框 
     */
    private void showInstallPluginDialog(){
        // Only a negative button is offered; that button and a cancel both dismiss the wait dialog
        // and report CANCEL.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(paymentPlugin.getString("tips_install_apk_plugin"));

        builder.setNegativeButton(paymentPlugin.getString("not_installed"),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (waitDialog != null) {
		            try {
		            	waitDialog.dismiss();
		            } catch (Exception e) {
		            	// ignore exception
		            }
		            waitDialog = null;
        		}
                SkynetPayActivity.this.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	if (waitDialog != null) {
		            try {
		            	waitDialog.dismiss();
		            } catch (Exception e) {
		            	// ignore exception
		            }
		            waitDialog = null;
                }
            	SkynetPayActivity.this.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
            }
        });
        // The returned dialog is kept so closeInstallPluginDialog and onDestroy can dismiss it.
        installPluginDialog = builder.show();
    }

    private void closeInstallPluginDialog() {
    	if (installPluginDialog != null) {
		    try {
		    	installPluginDialog.dismiss();
		    } catch (Exception e) {
		    	// ignore exception
		    }
		    installPluginDialog = null;
		}
    }

	/**
	 * 关闭支付界面，并回调交易结果
	 * 
	 * @param transactionResult
	 */
	final void notifyTransaction(PluginResult transactionResult) {
		// Set first, so the onDestroy that finish() triggers does not report CANCEL a second time.
		transactionNotified = true;
		if (LibConfig.DEBUG) {
			Log.i(TAG, "notify transaction result...");
		}

		if (paidNotifyDialog != null && paidNotifyDialog.isShowing()) {
			paidNotifyDialog.dismiss();
		}

		// finish() runs before the result is forwarded; the rest of the method only builds and
		// sends the Bundle.
		finish();

		PluginResult.Status status = transactionResult.getStatus();

		// 支付窗关掉以后,尝试提示用户 Sorry, your devide is not supported
		if (status == PluginResult.Status.ERROR) {
			// An ERROR result is expected to carry a message here, since equals is called on it
			// directly.
			String payError = transactionResult.getMessage();
			if (payError.equals("not_supported")) {
				paymentPlugin.makeToast(paymentPlugin.getString("method_not_supported"));
			}

			if (payError.equals(paymentPlugin.getString("NETWORK_ERROR"))) {
				paymentPlugin.makeToast(paymentPlugin
						.getString("NETWORK_ERROR"));
			}
		}

        // Results are forwarded only for a close request, OK, WAIT, or when this is the sole
        // method; for example methodsCount 3 with ERROR just finishes the Activity.
        if (methodId == METHOD_CLOSE_PAYING
                || status == PluginResult.Status.OK
                || status == PluginResult.Status.WAIT
                || methodsCount <= 1) {
			Bundle bundle = new Bundle();
			bundle.putInt("transaction_id", transactionId);
			if (item == null) {
				// A product the store doesn't sell ("invalid args"): the payer gets the result alone.
				paymentPlugin.onTransactionFinished(payPlugin, bundle, transactionResult);
				return;
			}
			bundle.putString("product_id", item.product.id);
			bundle.putInt("method", methodId);
			
			bundle.putString("identifier", this.item.product.identifier);
			bundle.putFloat("price", this.item.product.price);
			
			// VIP items use order type 13 and other items use 2, the same mapping
			// createOrderAction sends to OrderManager.
			int orderType;
			if (item.isVip) {
				orderType = 13;
			} else {
				orderType = 2;
			}
			bundle.putInt("order_type", orderType);

			if (status == PluginResult.Status.OK) {
				String curActId = paymentPlugin.getCurrentGivensId();
				if (curActId != null) {
					bundle.putString("act_id", curActId);
				}

				Bundle orderDetails = new Bundle();
				long endTime = System.currentTimeMillis();

				// Times are in seconds: startTime 10000 ms and endTime 25500 ms give client_time
				// 10 and callback_use_time 15, because integer division truncates.
				orderDetails.putLong("client_time", startTime / 1000);
				orderDetails.putLong("callback_use_time",
						(endTime - startTime) / 1000);


				
				orderDetails.putString("net_type", DeviceUtils.getNetworkType(SkynetPayActivity.this));
				orderDetails.putString("ip", DeviceUtils.getIpAddress());

				SecuritySoftwareDetector sd = new SecuritySoftwareDetector();
				String softwareVal = sd.detect(SkynetPayActivity.this);
				orderDetails.putString("security_software", softwareVal);
				
				// "MIUI-" is prefixed to the OS build string when the com.miui.backup package is
				// installed.
				String miuiSuffix;
				if (DeviceUtils.isPackageInstalled(this , "com.miui.backup")) {
					miuiSuffix = "MIUI-";
				} else {
					miuiSuffix = "";
				}
				orderDetails.putString("os", miuiSuffix + Build.VERSION.INCREMENTAL);
				orderDetails.putString("imsi", DeviceUtils.getImsi(this));
				orderDetails.putString("imei", DeviceUtils.getImei(this));

				String packageSign = DeviceUtils.getApkSignature(this);

				orderDetails.putString("apk_sign", packageSign);

				// Message type 2 means getData holds a JsonObject; each entry is copied into
				// orderDetails as its JSON text.
				if (transactionResult.getMessageType() == 2) {

					JsonObject result = (JsonObject) transactionResult.getData();

					Set<Map.Entry<String, JsonElement>> resultSets = result.entrySet();
					for (Map.Entry<String, JsonElement> entry : resultSets) {
						orderDetails.putString(entry.getKey(), String
								.valueOf(entry.getValue()));
					}
					
					 // Added after the copy loop, so "method" reaches the result object but not
					 // orderDetails.
					 result.addProperty("method", methodId);
					 
					 /*********************************************************************
				        * BI 回调功能
				        *********************************************************************/
				        if (item.isVip) {
					        // BI records are written only for VIP items and require a
					        // "custom_params" string in the result.
					        BiRecorder.Record calculatorAction = new BiRecorder.Record();
					        calculatorAction.orderId = String.valueOf(params.get("order.id"));
					        calculatorAction.vip = true;
					        calculatorAction.methodId = methodId;
					        calculatorAction.status = "1";
					        calculatorAction.customParams = result.get("custom_params").getAsString();
					        BiRecorder.add(calculatorAction);
					        // 尝试进行本地BI回调
					        BiRecorder.report();
				        }
				}

				bundle.putBundle("order_details", orderDetails);

			}

			// The same payPlugin reference is passed even when it was never resolved.
			paymentPlugin.onTransactionFinished(payPlugin, bundle,
					transactionResult);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (LibConfig.DEBUG) {
			Log.i(TAG, "onResume");
		}

		// Marks this Activity as current in the shared runtime context before the plugin sees
		// onResume.
		RuntimeContext.getInstance().setCurrentActivity(this);
		payPlugin.onResume(SkynetPayActivity.this);


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (LibConfig.DEBUG) {
			Log.i(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
		}
		// The plugin sees every focus change; the paid-notify prompt is considered only on focus
		// gain.
		payPlugin.onWindowFocusChanged(SkynetPayActivity.this,hasFocus);

		/**
		 * 按支付方式配置显示支付确认提示
		 */
		if (hasFocus) {
			if (payMethod.showPaidNotify) {
				showPaidNotify();
			} 
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The plugin decides success from the returned intent; any failure is reported as ERROR
		// with no message.
		if (payPlugin.isTransactionSuccess(requestCode,
				resultCode, data)) {

			PluginResult result;
			// getIntExtra returns -1 when the extra is missing, which never equals DEFAULT_FLAG,
			// so the sms branch is taken.
			if (data.getIntExtra("type_payment_net",-1) == DEFAULT_FLAG) {
				result = new PluginResult(PluginResult.Status.OK);
			} else {
				int sms_code = data.getIntExtra("sms_code", DEFAULT_SMS_CODE);
				if (sms_code != DEFAULT_SMS_CODE) {
					JsonObject data_map = new JsonObject();
					data_map.addProperty("sms_statue", sms_code);
					if (LibConfig.DEBUG) {
						Log.i(TAG, "sms_code=" + sms_code);
					}
					result = new PluginResult(PluginResult.Status.OK, data_map);
				} else {
					result = new PluginResult(PluginResult.Status.OK);
				}
			}
			// An OK result reached here is forwarded by notifyTransaction whatever methodsCount
			// is.
			notifyTransaction(result);
		} else {

			notifyTransaction(new PluginResult(PluginResult.Status.ERROR));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (LibConfig.DEBUG) {
			Log.i(TAG, "onPause");
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		if (LibConfig.DEBUG) {
			Log.i(TAG, "onStop");
		}

	}


	@Override
	protected void onDestroy() {
		if (LibConfig.DEBUG) {
			Log.i(TAG, "onDestroy");
		}

		// payPlugin is null when onCreate stopped before resolving it, so it is only notified when
		// set.
		if (payPlugin != null) {
			payPlugin.onDestroy(SkynetPayActivity.this);
		}

		super.onDestroy();
		

		// The install receiver must be unregistered before the Activity goes away, or the
		// registration would outlive it.
		if (thirdPartReceiver != null) {
			unregisterReceiver(thirdPartReceiver);
			thirdPartReceiver = null;
		}
		 
		 if (waitDialog != null) {
		 	try {
		 		waitDialog.dismiss();
		 	} catch (Exception e) {
		 		// ignore exception
		 	}

		 	waitDialog = null;
		 }
		 
		 if (installPluginDialog != null) {
            try {
            	installPluginDialog.dismiss();
            } catch (Exception e) {
            	// ignore exception
            }
            installPluginDialog = null;
        }

		// 如果支付中途Activity被销毁，按取消处理
		if (transactionNotified == false) {
			if (LibConfig.DEBUG) {

				Log.i(TAG, "destroyed unexpectedly");

			}
			// Destruction without a reported result, such as the system killing the page
			// mid-payment, counts as a user cancel.
			notifyTransaction(new PluginResult(
					PluginResult.Status.CANCEL));
		}
	}
	
	/**
	 * 用于与支付接口走流程
	 */
	interface PayCallback {
		
		void onSuccess(String orderId);

		void onFailure(String errorMessage);
	} 

	/**
	 * Shared completion for order creation: success stores the server order id and continues to
	 * pay; failure ends the attempt with ERROR.
	 */
	private PayCallback callback = new PayCallback() {
		
		@Override
		public void onSuccess(String orderId) {
			// Stored before pay(), so the plugin sees the server id unless needOrderId later
			// replaces it.
			params.put("order.id", orderId);
			pay();
		}

		@Override
		public void onFailure(String errorMessage) {

			// A failed order creation or login is reported as ERROR, carrying the
			// NETWORK_ERROR text.
			notifyTransaction(new PluginResult(PluginResult.Status.ERROR, errorMessage));

		}
	};

	

	/**
	 * 创建订单
	 * 
	 * @param onComplete
	 *            完毕回调
	 */
	private void createOrder(final PayCallback onComplete) {
		// The wait dialog is dismissed on every exit path below, whether login, order creation or
		// the network check fails or succeeds.
		showWaitDialog(paymentPlugin.getString("wait_for_server_response"));

		UserInterface up = (UserInterface) pluginManager.getPlugin("user");

		// 第一步
		if (!up.isAuthorized()) {

			OrderLoginCallback orderLoginCallback = new OrderLoginCallback(SkynetPayActivity.this, onComplete);
			// An unauthorized user is first logged in silently; OrderLoginCallback then continues
			// with createOrderAction.
			up.login(SkynetPayActivity.this, "", UserInterface.LoginMode.BACKGROUND_LOGIN, orderLoginCallback);

		} else {
			// 前置必须保证当前在线
			if (DeviceUtils.isNetworkAvailable(SkynetPayActivity.this)) {
				// Only with a network connection is the server asked for an order; offline,
				// onFailure gets the NETWORK_ERROR text without a request.
				createOrderAction(onComplete);
			} else {
				if (waitDialog != null) {
		            try {
		            	waitDialog.dismiss();
		            } catch (Exception e) {
		            	// ignore exception
		            }
		            waitDialog = null;
                }

				onComplete.onFailure(paymentPlugin
						.getString("NETWORK_ERROR"));
			}
		}

	}

	/**
	 * Bridges a background login into order creation: login errors become NETWORK_ERROR failures,
	 * and success calls createOrderAction on the stored Activity.
	 */
	class OrderLoginCallback implements UserInterface.LoginCallback {

		SkynetPayActivity sContext;

		PayCallback payCallback;

		public OrderLoginCallback(SkynetPayActivity context,
				PayCallback lc) {
			sContext = context;
			payCallback = lc;
		}

		@Override
		public void onError(String error) {
			if (waitDialog != null) {
				try {
					waitDialog.dismiss();
				} catch (Exception e) {
					// ignore exception
				}
				waitDialog = null;
            }
			payCallback.onFailure(paymentPlugin
					.getString("NETWORK_ERROR"));

		}

		@Override
		public void onSuccess(JsonObject data) {

			if (waitDialog != null) {
				try {
					waitDialog.dismiss();
				} catch (Exception e) {
					// ignore exception
				}
				waitDialog = null;
            }

			sContext.createOrderAction(payCallback);
		}
	}

    /**
     * 启动登录
     */
    private void login() {
	    // Unlike createOrder, the wait dialog is shown only when a login is actually needed.
	    UserInterface up = (UserInterface) pluginManager.getPlugin("user");

		if (!up.isAuthorized()) {

				showWaitDialog(paymentPlugin.getString("wait_for_server_response"));
				PayLoginCallback payLoginCallback = new PayLoginCallback(SkynetPayActivity.this);
				up.login(SkynetPayActivity.this, "",UserInterface.LoginMode.BACKGROUND_LOGIN,
						payLoginCallback);
			}else{
				pay();
			}
	}

	/**
	 * Login outcome for the login-only path: success goes straight to pay, and an error is
	 * reported with the login's own error text.
	 */
	private class PayLoginCallback implements UserInterface.LoginCallback {

		SkynetPayActivity context;

		public PayLoginCallback(SkynetPayActivity context) {
			this.context = context;
		}

		@Override
		public void onError(String error) {
			if (waitDialog != null) {
				try {
					waitDialog.dismiss();
				} catch (Exception e) {
					// ignore exception
				}
				waitDialog = null;
			}
			
			notifyTransaction(new PluginResult(PluginResult.Status.ERROR, error));
		}

		@Override
		public void onSuccess(JsonObject data) {
			if (waitDialog != null ) {
				try {
					waitDialog.dismiss();
				} catch (Exception e) {
					// ignore exception
				}
				waitDialog = null;
           	}
            pay();

		}
	}


	   /**
     * 调用服务器创建订单，获得创建的订单ID
     */
    final void createOrderAction(final PayCallback onComplete) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("product_id", item.product.id);
        int orderType;
        if (item.isVip) {
            orderType = 13;
        } else {
            orderType = 2;
        }
        // The product id goes in the extra parameter map, while method, order type and price are
        // passed as arguments; both callbacks dismiss the wait dialog first.
        OrderManager.getInstance().createOrder(methodId, orderType, item.product.price, parameters, false,
                new OrderManager.OrderCallback() {
           
            @Override
            public void onFailure() {
                if (waitDialog != null) {
                    try {
                        waitDialog.dismiss();
                    } catch (Exception e) {
                        // ignore exception
                    }
                    waitDialog = null;
                }
                onComplete.onFailure(paymentPlugin
						.getString("NETWORK_ERROR"));
            }

            @Override
            public void onSuccess(String orderId) {
                if (waitDialog != null) {
                    try {
                        waitDialog.dismiss();
                    } catch (Exception e) {
                        // ignore exception
                    }
                    waitDialog = null;
                }
                onComplete.onSuccess(orderId);
            }
        });
    }





	/**
	 * 等待安装APK
	 * 
	 * @param packageName
	 */
	private void registerThirdPartPayPackageReceiver(String packageName) {
		// The receiver is created once and reused if pay is reached again.
		if (thirdPartReceiver == null) {
			thirdPartReceiver = new PackageInstallReceiver(this,
					packageName);
		}
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs this scheme to
		// match them.
		installFilter.addDataScheme("package");
		registerReceiver(thirdPartReceiver, installFilter);
	}

	/**
	 * 取消注册
	 */
	private void unregisterThirdPartPackageReceiver() {
		// Null-checked and cleared, so calling it twice does not unregister twice.
		if (thirdPartReceiver != null) {
			unregisterReceiver(thirdPartReceiver);
			thirdPartReceiver = null;
		}
	}

	/**
	 * Non-null only while a registration from registerThirdPartPayPackageReceiver is active.
	 */
	private BroadcastReceiver thirdPartReceiver;
	/**
	 * 插件安装提示对话框
	 */
	AlertDialog installPluginDialog;

}
