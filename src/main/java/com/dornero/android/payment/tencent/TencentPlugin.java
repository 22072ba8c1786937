/*
 * Pays through Tencent's Unipay SDK after requesting a signed purchase from the mpay buy_goods_m
 * endpoint. onCreate binds the Unipay service with a UnipayCallback, and onDestroy unbinds it. pay
 * stores params and handler in fields, runs PayPrecheck and checks the network. It then either
 * asks the "user_tencent" plugin for a token through LoginCallback when session is null, or calls
 * callTencentPay directly. callTencentPay shows a LoadingHelper and requests server time through
 * ServerTimeCallback. requestTencentGoodsurl takes a timestamp and session, signs the query with
 * HMAC-SHA1 and sends it through a SignedRequestCallback.
 */
package com.dornero.android.payment.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.s1.common.codec.binary.ByteEncoder;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.internal.SdkCore;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.SnsTokenProvider;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.NetworkUtil;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TencentPlugin extends AbstractPaymentPlugin {

   private final String logTag = "TencentPayPlugin";

   private ResourceLoader resources;

   HashMap<String, Object> params;
   PluginResultHandler handler;
   /**
    * Typed as Object and cast on each use. It is only set in onCreate, so onCreate must run before
    * onDestroy or callTencentPay dereference it.
    */
   Object unipayApi;

   /**
    * A null session sends pay through the login step first; a non-null session skips straight to
    * payment.
    */
   TencentSession session;
   LoadingHelper loadingHelper;
   private String payUrl;

   public TencentPlugin() {
      // The default is the production endpoint. callTencentPay may replace it, and the replacement
      // stays for the rest of this instance's life.
      payUrl = "https://openapi.tencentyun.com/mpay/buy_goods_m";
   }

   @Override
   public void onCreate(Activity activity, Bundle savedInstanceState) {
      unipayApi = new UnipayPlugAPI(activity);
      UnipayCallback callback = new UnipayCallback(this);
      ((UnipayPlugAPI) unipayApi).setCallBack(callback);
      ((UnipayPlugAPI) unipayApi).bindUnipayService();
   }

   @Override
   public void onDestroy(Activity activity) {
      ((UnipayPlugAPI) unipayApi).unbindUnipayService();
   }

   @Override
   public void pay(HashMap<String, Object> params, PluginResultHandler handler) {

      this.params = params;
      this.handler = handler;
      Activity activity = (Activity) params.get("context");
      PayPrecheck task = new PayPrecheck(this, activity, handler);

      // Both the precheck and a non-null activity are required; otherwise pay returns without any
      // callback.
      if (task.check() && activity != null) {
         if (!NetworkUtil.isNetworkAvailable(activity)) {
            makeToast(getString("NETWORK_ERROR"));
            // A loader left from an earlier attempt is dismissed before the failure result is
            // posted.
            if (loadingHelper != null) {
               loadingHelper.dismiss();
            }
            if (handler != null) {
               post(new ResultCallback(this, handler));
            }
         } else {

            if (session == null) {
               LoginCallback loginCallback = new LoginCallback(this, activity, params, handler);
               LogUtil.d(logTag, "call Login");
               SnsTokenProvider tencentPlugin = (SnsTokenProvider) PluginManager.getInstance((Context) null).getPlugin("user_tencent");
               tencentPlugin.getSnsToken(activity, "", loginCallback);
            } else {
               callTencentPay(activity, params, handler);
            }
         }
      }
   }

   final void callTencentPay(final Activity context, final HashMap<String, Object> params, final PluginResultHandler handler) {
      // The order number prefixes the order id with "tx_", so order.id 123 gives "tx_123".
      String outTradeNo = "tx_" + (String) params.get("order.id");
      LogUtil.d(logTag, "call TencentPay");
      // The "tencentTest" config must be present, because a null value throws here. When it is
      // "true", both the URL and the Unipay environment switch to test.
      if (SdkCore.getInstance().getConfig("tencentTest").equals("true")) {
         payUrl = "http://119.147.19.43/mpay/buy_goods_m";
         ((UnipayPlugAPI) unipayApi).setEnv("test");
      }

      loadingHelper = new LoadingHelper(context);
      loadingHelper.show();

      ServerTimeCallback serverTimeCallback = new ServerTimeCallback(this, params, handler, context, outTradeNo);
      // The payment continues in ServerTimeCallback, which holds the order number, params and
      // handler.
      RequestHelper.request("GET", "get_server_time", null, 0x1000000, null, serverTimeCallback);
   }

   private void callLogin(Activity activity, PluginResultHandler handler) {
      LogUtil.d(logTag, "call Login");
      SnsTokenProvider tencentPlugin = (SnsTokenProvider) PluginManager.getInstance((Context) null).getPlugin("user_tencent");
      tencentPlugin.getSnsToken(activity, "", handler);
   };

   final Bitmap drawableToBitmap(Drawable drawable) {
      // Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones use the smaller RGB_565.
      // createBitmap throws if the intrinsic width or height is not positive.
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
               drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      return bitmap;
   }

   final byte[] bitmap2Bytes(Bitmap bm) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument has no effect on the output.
      bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
      return baos.toByteArray();
   }

   private void onPayCallBackError(PluginResultHandler handler) {
      if (loadingHelper != null) {
         loadingHelper.dismiss();
      }

      if (handler != null) {
         post(new ResultCallback(this, handler));
      }
      return;
   }

   final void requestTencentGoodsurl(long timestamp, HashMap<String, Object> params, TencentSession session,
            RequestCallback requestCallback) {
      // The order number is wrapped in percent signs, so order 123 gives "%tx_123%".
      String app_metadata = "%tx_" + (String) params.get("order.id") + "%";
      String desc = (String) params.get("name");
      String goodsmeta = (String) params.get("desc");
      String goodsurl = (String) params.get("icon");
      // price must be a Float. It is scaled by 10 and truncated, so 2.5 gives 25. Any result at or
      // below 0, such as 0.05 becoming 0, is sent as 1.
      Float amt = ((Float) params.get("price")) * 10;
      int count = amt.intValue();
      String quantity = String.valueOf(count <= 0 ? 1 : count);
      String goodId = (String) params.get("id");

      // 拼接需要签名的参数串
      String urlParams = "app_metadata=" + app_metadata + "&appid=" + URLEncoder.encode(session.app_id) + "&"
               + "appmode=1" + "&" + "goodsmeta=" + URLEncoder.encode("X" + desc + "*" + goodsmeta) + "&" + "goodsurl="
               + URLEncoder.encode(goodsurl) + "&" + "openid=" + URLEncoder.encode(session.openid) + "&" + "openkey="
               + URLEncoder.encode(session.access_token) + "&" + "pay_token=" + URLEncoder.encode(session.pay_token)
               + "&" + "payitem=" + URLEncoder.encode(goodId + "*" + quantity + "*" + 1) + "&" + "pf="
               + URLEncoder.encode(session.pf) + "&" + "pfkey=" + URLEncoder.encode(session.pfkey) + "&" + "ts="
               + URLEncoder.encode(String.valueOf(timestamp)) + "&" + "zoneid=1";

      String sig = null;
      try {
         // The base string is the method, the encoded path and the whole encoded parameter string,
         // joined by '&'. The parameters are listed in alphabetical key order.
         String src = "GET&" + "%2Fmpay%2Fbuy_goods_m&" + URLEncoder.encode(urlParams, "utf-8");
         // URLEncoder leaves '*' unencoded, so it is rewritten as %2A in the signed string.
         src = src.replaceAll("\\*", "%2A");
         String app_key = SdkCore.getInstance().getConfig("tencent_pay_app_key");
         if (TextUtils.isEmpty(app_key)) {
            Log.e(logTag, "skynet_confg`s tencent_pay_app_key is empty!!!");
         }
         // The HMAC key is the configured app key followed by '&'.
         String key = app_key + "&";
         // trim strips any surrounding whitespace from the encoded HMAC before it is used.
         sig = getSignature(src.getBytes(), key.getBytes()).trim();

      } catch (Exception e) {
         e.printStackTrace();
         // A signing failure reports a ServerError to the caller and sends no request.
         requestCallback.onFailure(new ServerError());
         return;
      }
      // 对字符串进行url编码，再将%3D还原成=，%26还原成&
      urlParams = URLEncoder.encode(urlParams) + "&" + "sig%3D" + URLEncoder.encode(sig);
      // Only the separators are restored, so characters encoded once inside values end up
      // double-encoded; a '/' in goodsurl becomes %252F. For example, "appid%3D1%26ts%3D5" becomes
      // "appid=1&ts=5".
      urlParams = urlParams.replaceAll("%3D", "=");
      urlParams = urlParams.replaceAll("%26", "&");

      String url = payUrl + "?" + urlParams;
      SignedRequestCallback signedRequestCallback = new SignedRequestCallback(this, requestCallback);
      RequestHelper.request("GET", url, null, 0x1000000, null, signedRequestCallback);
   }

   public String getSignature(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
      // Computes HMAC-SHA1 of data under key and returns it through ByteEncoder. Invalid keys or a
      // missing algorithm surface as the declared exceptions.
      SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(signingKey);
      byte[] rawHmac = mac.doFinal(data);
      return ByteEncoder.encodeToString(rawHmac);
   }

   @Override
   protected void onInitialize(Context context) {
      resources = new ResourceLoader(context);
      // Strings are read from the shared skynet/payment values.xml; getString returns them,
      // including NETWORK_ERROR used in pay.
      resources.addResources("skynet/payment", "string", new String[] { "values.xml" });
      resources.load();

   }

   public CharSequence getString(String name) {
      return resources.getString(name);
   }

   @Override
   public boolean isTransactionSuccess(int requestCode, int resultCode, Intent intent) {
      return super.isTransactionSuccess(requestCode, resultCode, intent);
   }

   @Override
   public boolean hasAlreadyPaid() {
      return super.hasAlreadyPaid();
   }

   @Override
   public boolean isEnabled() {
      boolean enalbed = false;
      try {
         ClassLoader cl = getClass().getClassLoader();
         // Catching Throwable also covers linkage errors, so a missing Unipay SDK just reports
         // false.
         Class.forName("com.tencent.unipay.plugsdk.UnipayPlugAPI", false, cl);
         enalbed = true;
      } catch (Throwable e) {
      }
      return enalbed;
   }
}
