/*
 * Shares content to Weixin through its Android SDK as a plugin: onInitialize registers the app
 * with Weixin once per process and loads drawable resources, and onAppInit preloads a share
 * template. Requests arrive as a callback (which opens ShareDialog), as a share type resolved
 * through a cached or server-fetched template, or as a raw data map. The template-driven paths end
 * in sendWeixinMessage(HashMap), which checks the SDK, network and installed client, validates
 * lengths and dispatches on msg_type to a text, image, webpage or app-data sender. The static
 * wxApi is set only during onInitialize, so that must run before any send.
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.dsstate.track.DsStateAPI;
import com.s1.d.a.ab;
import com.s1.d.a.z;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkRuntime;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinAbstract;
import com.s1.lib.util.SdkLog;
import com.s1.lib.util.StreamUtils;
import com.s1.lib.util.SystemUtils;
import com.dornero.android.weixin.message.WeixinMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class WeixinPlugin extends WeixinAbstract implements OnAppInitListener{
	private static final String TAG="WeixinPlugin";
	/**
	 * These limits are compared with String.length(), so they count chars; a longer title or desc
	 * makes sendWeixinMessage(data) throw before anything is reported or sent.
	 */
	private static final int MAX_TITLE_BYTES = 512;
	private static final int MAX_DESC_BYTES = 1024;
	private static final int MAX_TEXT_BYTES = 10240;
	/**
	 * Compared with wxApi.getWXAppSupportAPI(); a client reporting a lower value is refused
	 * timeline shares.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private ResourceManager resourceManager = null;
	public ResourceManager getResourceManager() {
		return resourceManager;
	}
	
	/**
	 * Set in onInitialize; TemplateLoader and copyAssert2SD read it, so both need initialization
	 * first.
	 */
	private Context context;
	/**
	 * Looked up as the "user" plugin in onInitialize; getServerWeixinMsgTemplate reads GID from
	 * it.
	 */
	private UserInterface userInterface;
	
	
	/**
	 * Reads the template for shareType from the dgc_sms_template preferences (5 uses the "weixin"
	 * key, anything else "friends") and refetches from the server when nothing is cached or the
	 * stored time is at least 48 hours old.
	 */
	public String getServerWeixinMsgTemplate(int shareType) {
		
		String weixinMsg = "";

		SharedPreferences editor = SdkRuntime.getInstance().getContext().getSharedPreferences("dgc_sms_template", 0);
		if(shareType == 5){
			weixinMsg = editor.getString("weixin", null);
		}else {
			weixinMsg = editor.getString("friends", null);
		}
		
		long now = System.currentTimeMillis();
		// With no stored time the default is now, so the age is zero and only a missing template
		// triggers a fetch.
		long lastTime = editor.getLong("time", now);

		SdkLog.debug(TAG, "本地缓存微信模板:" + weixinMsg + ":" + lastTime);
		// The limit is 172,800,000 ms; a template saved 50 hours ago is refetched, one saved 47
		// hours ago is returned as is.
		if (weixinMsg == null || now - lastTime >= 48 * 60 * 60 * 1000) {
			String gid = (String)userInterface.getExtendValue("GID");
			String gcid2 = SdkRuntime.getInstance().getCid();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("gid", gid);
			hashMap.put("cid", gcid2);
			// type 6:分享到朋友圈 5分享到微信好友
			hashMap.put("type", shareType);
			// The sign covers gid, cid and type, and is added to the map only afterwards, so it is
			// not part of its own input.
			String signStr = Signer.sign(hashMap);
			hashMap.put("sign", signStr);
			
			//请求服务器逻辑
			Object result = RequestExecutor.request("GET", "get_weixin_template",
					hashMap, 285212929, null, 5*1000L);
			// A null reply or a ServerError falls through to the bundled TemplateLoader template.
			if (result != null && !(result instanceof ServerError)) {
				ab jsonParser = new ab();
				String respStr = result.toString();
	
				z resultObject = (z)jsonParser.a(new StringReader(respStr));
	
				if (resultObject != null && resultObject.a("data") && null!=((z) resultObject.b("data")).b("weixin_msg") 
						&& !"".equals(((z) resultObject.b("data")).b("weixin_msg").b().trim())) {
	
					// The string form of the whole data entry is what gets cached and returned;
					// sendSnsWeixinMessage parses it again for weixin_title, weixin_msg and
					// weixin_msg_url.
					weixinMsg = resultObject.b("data").toString();
					if(shareType == 5){
						// Both template keys share one "time" entry, so refreshing one share type
						// resets the age of the other.
						editor.edit().putString("weixin", weixinMsg).putLong("time", System.currentTimeMillis()).commit();
					}else {
						editor.edit().putString("friends", weixinMsg).putLong("time", System.currentTimeMillis()).commit();
					}
					SdkLog.debug(TAG, "从服务器获取微信模板:" + weixinMsg);
				} else {
					//获取本地微信模板
					weixinMsg = TemplateLoader.from(context).load(shareType);
					SdkLog.warn(TAG,"获取本地代码模板"+weixinMsg);
				}
			} else {
				// The fallback template is returned but not cached, so the next call tries the
				// server again.
				SdkLog.warn(TAG, "getServerWeixinMsgTemplate error: " + result);
				//获取本地微信模板
				weixinMsg = TemplateLoader.from(context).load(shareType);
			}
		}
		return weixinMsg;
	}


	/**
	 * 微信分享
	 * 
	 * @param callback
	 */
	@Override
	public void sendWeixinMessage(final PluginResultHandler callback) {
				
				// Each failed check reports ERROR to the callback and returns before the dialog;
				// only the missing-SDK case carries a message.
				if (!isEnabled()) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
							"libammsdk.jar not found"));
					return;
				}
				if(!SystemUtils.isNetworkAvailable(SdkRuntime.getInstance().getContext())){
					WeixinPlugin.super.makeToast("网络不给力呀！请检查网络后重试！");
					callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
					return;
				}
				
				// Reported only once the SDK and network checks pass, before the installed-client
				// check.
				DsStateAPI.onActionReportEvent(Integer.valueOf(120063));//打开分享界面
				
				boolean weixinInstalled = wxApi.isWXAppInstalled();
				if(!weixinInstalled){
					WeixinPlugin.super.makeToast("请安装微信客户端");
					callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
					return;
				}
				// The callback is handed to the dialog and not called here when the dialog opens.
				new ShareDialog(WeixinPlugin.this, SdkRuntime.getInstance().getCurrentActivity(), resourceManager, callback).show();
	}
	
	/**
	 * shareType 1 (timeline) asks the server for template type 6, any other value for type 5, and
	 * always shares a webpage.
	 */
	public void sendSnsWeixinMessage(final PluginResultHandler callback,int shareType) {
		
		String msg = "";
		
		String title = "";
        String description = "";
        String webUrl = "";
		
		try {
			if(shareType == 1){
				msg = getServerWeixinMsgTemplate(6);
			}else {
				msg = getServerWeixinMsgTemplate(5);
			}
			SdkLog.debug(TAG, "最终获取微信模板："+msg);
			
			z result = (z)new ab().a(new StringReader(msg));
			
			title = result.b("weixin_title").b();//微信分享的标题
			description = result.b("weixin_msg").b();;//微信分享的描述信息
			webUrl = result.b("weixin_msg_url").b();//网页的url
			
			// OK is reported as soon as the template parses, before the share is sent. On a parse
			// failure, ERROR is reported and nothing is sent.
			callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
		} catch (Exception e) {
			callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
			e.printStackTrace();
			return;
		}
		// The map needs msg_type and share_type as Integers, since sendWeixinMessage(data) unboxes
		// them.
		HashMap<String, Object> data = new HashMap();
		data.put("title", title);//微信分享的标题
        data.put("desc", description);//微信分享的描述信息
        data.put("msg_type", ShareOptions.MSG_WEBPAGE);//微信分享的类型
		if(shareType == 1){
			data.put("share_type", ShareOptions.SHARE_TYPE_TIMELINE);
		}else {
			data.put("share_type", ShareOptions.SHARE_TYPE_SESSION);
		}
        data.put("web_url", webUrl);////网页的url
		
		// Loaded from the skynet/weixin drawable path registered in onInitialize.
		Drawable icon = resourceManager.getDrawable("dgc_weixin_share_icon.png");
		if(icon != null){
			int width = icon.getIntrinsicWidth();
			int height = icon.getIntrinsicHeight();
			// Only the width decides: a 120x80 icon becomes 96x96, while 80x120 keeps its size.
			if((width > 96 && height > 96) || (width>96)){//微信中的thumb不能超过32k 大概是100*100
				width = 96;
				height = 96;
			}
			// ARGB_8888 keeps transparency for non-opaque drawables; opaque ones use the smaller
			// RGB_565.
			Bitmap b = Bitmap.createBitmap(width, height, icon.getOpacity() != PixelFormat.OPAQUE
					? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas c = new Canvas(b);
			icon.setBounds(0, 0, width, height);
			icon.draw(c);
			// Stored as imageBYTE, which the webpage sender passes on as thumbData.
			data.put("imageBYTE",  BitmapBytes.toBytes(b, true));
		} else {
			// Without an icon the webpage is shared with no thumbnail.
			SdkLog.error(TAG, "weixin plugin dgc_weixin_share_icon.png is empty!");
		}
		sendWeixinMessage(data);
		// This runs after every send attempt, including an early return inside
		// sendWeixinMessage(data).
		inviteRewardGot();
	};
	
	
	/**
	 * Asks for the server time asynchronously; the reply goes to a ServerTimeCallback built with
	 * this plugin.
	 */
	private void inviteRewardGot() {
		RequestExecutor.request("GET", "get_server_time", null, 0, null, new ServerTimeCallback(this));
	}
	
	/**
	 * Broadcasts num on the action package name + ".REWARDS.ACTION", with type 1, a timestamp and
	 * a sign.
	 */
	final void sendRewardsGotBroadcast(int num) {
		
		SdkLog.debug("weixin", "发送微信份数："+num);
		String ASPStr = SdkRuntime.getInstance().getContext().getPackageName() + ".REWARDS.ACTION";
		
		Intent intent = new Intent(ASPStr);
		
		Bundle bundle = new Bundle();
		bundle.putInt("data", num);
		bundle.putInt("type", 1);
		
		long now = System.currentTimeMillis();
		bundle.putLong("time", now);
		bundle.putString("key", SystemUtils.getSignKey(SdkRuntime.getInstance().getContext()));
		
		// The sign is computed over data, type, time and the app's sign key while the key is still
		// in the bundle.
		String signStr = Signer.sign(bundle);
		
		// The key is removed only after signing, since it is an input to the sign, so just the
		// sign is broadcast.
		bundle.remove("key");
		bundle.putString("sign", signStr);
		
		intent.putExtras(bundle);
		
		SdkRuntime.getInstance().getContext().sendBroadcast(intent);
	}
		
	/**
	 * 
	 * data 定义：
	 * data.put("title","微信分享的标题");
	 * data.put("desc", "微信分享的描述信息");
	 * 
	 * 分享的类型
	 * data.put("msg_type", ShareOptions.MSG_IMAGE);
	 * 分享的的类型
	 * data.put("share_type", ShareOptions.SHARE_TYPE_SESSION);
	 * ，
	 * text不能超过10k，超过将抛出异常
	    data.put("text",
	    得到text的文本内容);
	    //网页的url
	    data.put("web_url", "点击微信分享并打开的页面");
	    缩略图的本地路径
	    data.put("thumb", 图片路径)
	   分享的图片 typeof byte[] 类型
	    data.put("imageBYTE", 图片字节);
	 * 
	 * */
	@Override
	public void sendWeixinMessage(HashMap<String, Object> data) {
		// Every early return here is silent to callers: a log or a toast, with no result handed
		// back.
		if (!isEnabled()) {
			SdkLog.error(TAG, "libammsdk.jar not found");
			return ;
		}
		
		// With no runtime context the network check is skipped and the send goes ahead.
		Context cxt = SdkRuntime.getInstance().getContext();
		if(null!=cxt && !SystemUtils.isNetworkConnected(cxt)){
			super.makeToast("网络不给力呀,请检查网络后重试");
			return ;
		}
		
		boolean weixinInstalled = wxApi.isWXAppInstalled();
		if(!weixinInstalled){
			super.makeToast("请安装微信客户端");
			return ;
		}
		
		if (null!=data) {
			WeixinMessage weixinMessage = new WeixinMessage();
			
			// A missing msg_type or share_type fails unboxing with NullPointerException, so the -1
			// check below fires only when a caller stores -1.
			weixinMessage.msgType =  (Integer)data.get("msg_type");
			weixinMessage.shareType = (Integer)data.get("share_type");
			weixinMessage.title= (String)data.get("title");
			weixinMessage.desc= (String)data.get("desc");
			weixinMessage.text= (String)data.get("text");
			weixinMessage.imageBytes=(byte[])data.get("imageBYTE");
			weixinMessage.webUrl=(String)data.get("web_url");
			weixinMessage.thumb=(String)data.get("thumb");
			
			SdkLog.debug(TAG,
					"WeixinMsg:"
							+ weixinMessage.toString());
			// Length checks run before the event is reported; a 600-char title throws at once.
			if (weixinMessage.title != null && weixinMessage.title.length() > MAX_TITLE_BYTES) {
				throw new RuntimeException("msgTitle length can not bigger than " + MAX_TITLE_BYTES + "bytes");
			}
			if (weixinMessage.desc != null && weixinMessage.desc.length() > MAX_DESC_BYTES) {
				throw new RuntimeException("msgDescription length can not bigger than " + MAX_DESC_BYTES + "bytes");
			}
			
			// Any share type other than SESSION is counted under the timeline event.
			if(weixinMessage.shareType == ShareOptions.SHARE_TYPE_SESSION){
				DsStateAPI.onActionReportEvent(Integer.valueOf(160060));//加新统计
			}else {
				DsStateAPI.onActionReportEvent(Integer.valueOf(160059));
			}
			
			int currentVersion = wxApi.getWXAppSupportAPI();
			SdkLog.debug(TAG, "sendWeixinMessage Weixin currentVersion " + currentVersion
					+ ",TIMELINE_SUPPORTED_VERSION " + TIMELINE_SUPPORTED_VERSION);
			// Only timeline shares depend on the client version; session shares proceed on any
			// version.
			if (weixinMessage.shareType == ShareOptions.SHARE_TYPE_TIMELINE && currentVersion < TIMELINE_SUPPORTED_VERSION) {
				WeixinPlugin.super.makeToast("微信版本太低，不支持分享到朋友圈");
				return ;
			}
			
			// Each msg_type maps to one sender; unknown values throw instead of being ignored.
			if (weixinMessage.msgType == -1) {
				throw new RuntimeException("please set msgType!");
			} else if (weixinMessage.msgType == ShareOptions.MSG_TEXT) {
				sendTextToWeixin(weixinMessage);
			} else if (weixinMessage.msgType == ShareOptions.MSG_IMAGE) {
				sendImageToWeixin(weixinMessage);
			} else if (weixinMessage.msgType == ShareOptions.MSG_WEBPAGE) {
				sendWebpageUrlToWeixin(weixinMessage);
			} else if (weixinMessage.msgType == ShareOptions.MSG_APP_DATA) {
				sendAppDataToWeixin(weixinMessage);
			} else {
				throw new RuntimeException("invalid msgType!");
			}

		} else {
			SdkLog.error(TAG, "data is null");
			}
	}
	
	/**
	 * desc is used both as the app extension info and as the description, and the thumb path is
	 * made into a 150x150 thumbnail.
	 */
	private void sendAppDataToWeixin(WeixinMessage weixinMessage) {
		WXAppExtendObject obj = new WXAppExtendObject();
		obj.extInfo = weixinMessage.desc;
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(ThumbnailMaker.makeThumbnail(weixinMessage.thumb, 150, 150, true));
		msg.title = weixinMessage.title;
		msg.description = weixinMessage.desc;
		msg.mediaObject = obj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		// As in every sender, any shareType other than SESSION goes to the timeline scene.
		if(weixinMessage.shareType == ShareOptions.SHARE_TYPE_SESSION){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxApi.sendReq(req);
		SdkLog.debug(TAG, "sendAppDataToWeixin success: " + weixinMessage.toString());
	}



	/**
	 * Static, so registration happens once per process even across plugin instances; it is set
	 * after the attempt whether or not wxApi was created.
	 */
	private static boolean registered = false;
	/**
	 * Order matters: context first, then one-time registration, then the user plugin and the
	 * resource manager that later share paths read.
	 */
	@Override
	protected void onInitialize(Context context) {
		
		if (!isEnabled()) {
			SdkLog.error(TAG, "libammsdk.jar not found");
			return;
		}

		SdkLog.debug(TAG, "onInitialize");
		this.context = context;
		
		if(!registered){
			registerToWeixin(context);
			registered = true ; 
		}
		
		userInterface = (UserInterface) PluginManager.getInstance(context).getPlugin("user");
		resourceManager = new ResourceManager(context);
		resourceManager.addResourcePath("skynet/weixin",
				new String[] { "drawable" });
		resourceManager.load();

	}

	/**
	 * Shared by all instances and null until registerToWeixin runs.
	 */
	private static IWXAPI wxApi;
	private void registerToWeixin(Context context) {
		// The app id comes from the weixin_app_id config value and is used both to create and to
		// register the API.
		String weixinAppId = SdkRuntime.getInstance().getConfigValue("weixin_app_id");
		SdkLog.debug(TAG, "registerToWeixin weixin_app_id: " + weixinAppId);
		wxApi = WXAPIFactory.createWXAPI(context, weixinAppId);
		
		if(null!=wxApi){
			wxApi.registerApp(weixinAppId);
		}
	}

	/**
	 * Empty or null text logs and returns without sending; more than 10240 chars throws.
	 */
	private void sendTextToWeixin(WeixinMessage weixinMessage) {
		SdkLog.debug(TAG,"sendTextToWeixin begin");
		if (weixinMessage.text == null || weixinMessage.text.length() == 0) {
			Log.e(TAG,"invalid fieldText");
			return;
		}
		// usually 1k = 1024 byte
		if (weixinMessage.text.length() > MAX_TEXT_BYTES) {
			throw new RuntimeException("fieldText length can not bigger than " + MAX_TEXT_BYTES + "bytes");
		}
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = weixinMessage.text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = weixinMessage.desc;
		msg.title = weixinMessage.title;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is "text" followed by the current time in milliseconds.
		req.transaction = buildTransaction("text");
		req.message = msg;
		if(weixinMessage.shareType == ShareOptions.SHARE_TYPE_SESSION){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxApi.sendReq(req);
		SdkLog.debug(TAG,"sendTextToWeixin success");
	};



	/**
	 * Null or empty image bytes log and return; otherwise the full image is sent with a thumbnail
	 * unless the timeline path skips it.
	 */
	private void sendImageToWeixin(WeixinMessage weixinMessage) {
		SdkLog.debug(TAG,"sendImageToWeixin begin");
		if (weixinMessage.imageBytes == null || weixinMessage.imageBytes.length == 0) {
			Log.e(TAG,"invalid fieldImage");
			return;
		}
		byte[] image = weixinMessage.imageBytes;
		Log.i(TAG,"image.length:" + image.length);
		
		WXImageObject imgObj = new WXImageObject(image);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		//根据shareType判断好友或朋友圈 ，并且判断版本号来决定是否设置缩略图
		if(weixinMessage.shareType == ShareOptions.SHARE_TYPE_TIMELINE && isWeixinTimelineSupported()){
			msg.thumbData = null;
		}else {
			// byte 转 bitmap
			Bitmap srcBitmap = image == null ? null : BitmapFactory.decodeStream(new ByteArrayInputStream(image), null, null);
			
			long startTime = System.currentTimeMillis();
			SdkLog.debug(TAG,"compressImage thumb begin " + startTime);
			// bitmap 转 byte
			byte[] bitmapByte = srcBitmap == null ? null : toJpegBytes(srcBitmap);
			byte[] imageBytes = bitmapByte == null ? null : compressImage(bitmapByte);
			long endTime = System.currentTimeMillis();
			SdkLog.debug(TAG,"compressImage thumb end " + endTime + ", consume " + (endTime - startTime) + "ms");
			// A thumbnail still larger than 32768 bytes is dropped so the share goes out without
			// one.
			if (imageBytes != null && imageBytes.length > 32768) {
				imageBytes = null;
			}
			msg.thumbData = imageBytes;
		}
		
		msg.description = weixinMessage.desc;
		msg.title = weixinMessage.title;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		if(weixinMessage.shareType == ShareOptions.SHARE_TYPE_SESSION){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxApi.sendReq(req);
		SdkLog.debug(TAG,"sendImageToWeixin success");
	}



	/**
	 * Only a null webUrl aborts; the title, description and thumbnail bytes pass through
	 * unchanged.
	 */
	private void sendWebpageUrlToWeixin(WeixinMessage weixinMessage) {
		SdkLog.debug(TAG,"sendWebpageUrlToWeixin begin");
		if (weixinMessage.webUrl == null) {
			Log.e(TAG,"invalid fieldWebUrl");
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = weixinMessage.webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		msg.title = weixinMessage.title;
		msg.description = weixinMessage.desc;
		// The raw imageBYTE bytes become the thumbnail; callers here supply a 96px icon or the
		// cached share icon file.
		msg.thumbData = weixinMessage.imageBytes;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(weixinMessage.shareType == ShareOptions.SHARE_TYPE_SESSION){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxApi.sendReq(req);
		SdkLog.debug(TAG,"sendWebpageUrlToWeixin success");
	}
	
	// JPEG at quality 100
	private static byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
	
	/**
	 * Decodes bounds first without allocating pixels, then decodes again at the chosen sample size
	 * and re-encodes as JPEG.
	 */
	private static byte[] compressImage(byte[] srcBytes) {
		if (srcBytes == null) {
			return srcBytes;
		}

		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length, opt);

		opt.inJustDecodeBounds = false; 
		int oldWidth = opt.outWidth;
		int oldHight = opt.outHeight;
		// The decoder reports -1 sizes when the bytes are not an image, and then there is no
		// thumbnail.
		if (oldWidth == -1 || oldHight == -1) {
			return null;
		}

		// The sample rate is taken from the longer side only. For example, 1000x600 gives 1000/480
		// = 2.08, so rate 2. A square image takes the first branch.
		int rate = 1;
		final float nomarlSize = 480;
		if (oldWidth >= oldHight) {
			if (oldWidth > nomarlSize) {
				rate = (int) (opt.outWidth / nomarlSize);
			}
		} else if (oldWidth < oldHight) {
			if (oldHight > nomarlSize) {
				rate = (int) (opt.outHeight / nomarlSize);
			}
		}
		if (rate <= 0) {
			rate = 1;
		}

		// A rate of 2 decodes the 1000x600 example at about 500x300.
		opt.inSampleSize = rate;

		Bitmap bitmap = BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length, opt);
		
		int maxThumbSize = 32768;
		// The JPEG is passed to ByteCompressor with the 32768-byte limit.
		byte[] thumbData = toJpegBytes(bitmap);
		thumbData = ByteCompressor.compress(thumbData, maxThumbSize);
		
		return thumbData;
    }

	/**
	 * Yields the type followed by the current milliseconds, or just the milliseconds when type is
	 * null.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	@Override
	public boolean isWeixinTimelineSupported() {
		if (!isEnabled()) {
			SdkLog.error(TAG, "libammsdk.jar not found");
			return false;
		}

		// Needs wxApi from onInitialize; the result is true only at or above
		// TIMELINE_SUPPORTED_VERSION.
		int currentVersion = wxApi.getWXAppSupportAPI();
		if (currentVersion >= TIMELINE_SUPPORTED_VERSION) {
			return true ;
		}
		
		return false ; 
	}
	
	
	/**
	 * Reads the preloaded template from TemplateCache and takes result.wt_friends for a timeline
	 * share, result.wt_session otherwise.
	 */
	@Override
	public void sendWeixinMessage(final int shareType) {
		if (!isEnabled()) {
			SdkLog.error(TAG, "libammsdk.jar not found");
			return;
		} 
		try {
			String msg = TemplateCache.getInstance().getContent();
			SdkLog.debug(TAG, "最终获取微信模板："+msg);
			// 解析json
			JSONObject json = new JSONObject(msg);
			JSONObject result = json.optJSONObject("result");
			JSONObject jsonObj;
			if(shareType == ShareOptions.SHARE_TYPE_TIMELINE){
				jsonObj = result.optJSONObject("wt_friends");
			}else {
				jsonObj = result.optJSONObject("wt_session");
			}
			String title = jsonObj.optString("title");//微信分享的标题
			String text = jsonObj.optString("text");//微信分享的描述信息
			String webUrl = jsonObj.optString("link");//网页的url
			String iconPath = jsonObj.optString("img_url");
			// The message type comes from the template's share_type field, not from the shareType
			// argument.
			int msgType = jsonObj.optInt("share_type");//微信分享的类型
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", title);//微信分享的标题
	        data.put("desc", text);//微信分享的描述信息
	        // The same text fills desc and text, so a text-type template still has content to
	        // send.
	        data.put("text", text);//微信分享的描述信息
	        data.put("msg_type", msgType);//微信分享的类型
			if(shareType == ShareOptions.SHARE_TYPE_TIMELINE){
				data.put("share_type", ShareOptions.SHARE_TYPE_TIMELINE);
			}else {
				data.put("share_type", ShareOptions.SHARE_TYPE_SESSION);
			}
	        data.put("web_url", webUrl);////网页的url
	        // The template's img_url is replaced by the local cached icon path; its bytes become
	        // imageBYTE and the path becomes thumb for the app-data sender.
	        iconPath = processShareIcon(iconPath);
			byte[] b = StreamUtils.readBytes(new FileInputStream(iconPath));
			data.put("imageBYTE", b);
	        data.put("thumb", iconPath);
	        sendWeixinMessage(data);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 最大图片缓存时间，24小时 */
	private static final int MAX_CACHE_TIME = 1000 * 60 * 60 * 24;
	/** 微信分享小图标 */
	private static final String SHARE_ICON_FILE = "wechat_share_icon.png";
	
	
	/**
	 * 1. 先判断缓存中的图标是否可用
	 * 2. 如果可用则使用该图标
	 * 3. 如果不可用则从网络上获取并保存到本地
	 * 4. 如果获取失败，则复制默认图标到SD卡中
	 */
	private String processShareIcon(String iconPath2){
		// Always returns the fixed local icon path; the file is refreshed only when missing or
		// when the stored time is at least 24 hours old.
		String iconPath = SdkConfig.STORAGE_PATH + SHARE_ICON_FILE;
		File wechatIcon = new File(iconPath);
    	
    	
		SharedPreferences editor = SdkRuntime.getInstance().getContext().getSharedPreferences("dgc_wechat_template", 0);
		long now = System.currentTimeMillis();
		// With no stored time the default is now, so only a missing file causes a download.
		long lastTime = editor.getLong("time", now);
		try {
			// MAX_CACHE_TIME is 86,400,000 ms, one day.
			if (!wechatIcon.exists() || (now - lastTime) >= MAX_CACHE_TIME) {
				if (iconPath2 != null && !"".equals(iconPath2.trim())) {
					URL iconUrl = new URL(iconPath2);
					// Content that is not an InputStream throws ClassCastException, which falls to
					// the bundled icon below.
					InputStream content = (InputStream) iconUrl.getContent();
					
					if (content != null) {
						StreamUtils.copy(content, new FileOutputStream(wechatIcon));
					} else {
						copyAssert2SD(wechatIcon);
					}
				} else {
					copyAssert2SD(wechatIcon);
				}
			}
		} catch (Exception e) {
			// exception happen, goto default
			e.printStackTrace();
			// Any download or write failure replaces the cached file with the bundled default
			// icon.
			copyAssert2SD(wechatIcon);
		}

		return iconPath;
	}
	
	/**
	 * Copies the bundled share icon into the given file; needs context from onInitialize. IO
	 * errors are only printed, and the FileInputStream in sendWeixinMessage(int) then fails and
	 * the share is dropped.
	 */
	private void copyAssert2SD(File wechatIcon) {
		try {
			StreamUtils.copy(context.getAssets().open("skynet/weixin/drawable/" + "dgc_weixin_share_icon.png"), new FileOutputStream(wechatIcon));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onAppInit(Activity activity) {
		if (!isEnabled()) {
			SdkLog.error(TAG, "libammsdk.jar not found");
			return;
		} 
		TemplateCache.getInstance().preload();
	}
	
	
	/**
	 * Checks that the Weixin SDK class can be loaded, without initializing it; any Throwable,
	 * including a missing class, means disabled.
	 */
	public boolean isEnabled() {
		try {
			Class.forName("com.tencent.mm.sdk.openapi.IWXAPI", false, getClass().getClassLoader());
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} 
	}
	
	/**
	 * The MSG_ values are the msg_type codes that sendWeixinMessage(data) dispatches on;
	 * SHARE_TYPE_TIMELINE is 1 and SHARE_TYPE_SESSION is 2.
	 */
	public static final class ShareOptions {
		public static final int MSG_TEXT = 1;
		public static final int MSG_IMAGE = 2;
		public static final int MSG_WEBPAGE = 3;
		public static final int MSG_APP_DATA = 4;
		
		public static final int SHARE_TYPE_TIMELINE = 1;
		public static final int SHARE_TYPE_SESSION = 2;
		
		public String path;
		public String key;
		public String name;
		public Bitmap previewBitmap;
		public int priorityA=-1, priorityB=-1;
	}

}
