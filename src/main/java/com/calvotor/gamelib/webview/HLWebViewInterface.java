package com.calvotor.gamelib.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.calvotor.gamelib.ActivityGame;

/**
 * This class is responsible for exposing the necessary Java API for Unity to use.
 */
public final class HLWebViewInterface {

	private static String s_unityGameObjectName;

	/**
	 * Must be called before Open or OpenWithHTML, otherwise the activity receives a null Unity
	 * object name.
	 */
	public static void Initialise(String unityGameObjectName)
	{
		s_unityGameObjectName = unityGameObjectName;
	}

	/**
	 * Call this once before Open() is called if you wish to set custom header information in the
	 * URL request.
	 *  
	 * @param key The string to use as the key in the KV pair.
	 * @param value The string to use as the value in the KV pair.
	 */
	public static void PrepareWebViewHeaderField(String key, String value)
	{
		// This logs header keys only, at error level; values are not written to the log.
		Log.e("WebView", "Adding header field (" + key + ")");

		HLWebViewActivity.AddHeaderPair(key, value);
	}

	/**
	 * Call this to open a webview window.
	 * @param url The URL to load.
	 * @param exitCommand String which will be checked against to see if the webview should close.
	 * 					  When a requested URL contains this string the webview closes.
	 * @param allowExternal Allow the loaded page to load external links in the webview.
	 * 						If false, links to other hosts are opened outside the webview.
	 */
	public static void Open(String url, String exitCommand, boolean allowExternal) {
		// Create an explicit intent
		Activity activity = ActivityGame.GetActivity();
		// Extras are read back by HLWebViewActivity under these exact key strings; renaming one
		// side breaks the other.
		Intent intent = new Intent(activity, HLWebViewActivity.class);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "url", url);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "exitCommand", exitCommand);
		safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(intent, "allowExternal", allowExternal);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "unityGameObject", s_unityGameObjectName);
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
	}

	/**
	 * Opens inline HTML instead of fetching a URL. allowExternal is forced true because there is
	 * no url to derive a home host from, and Uri.parse on null would fail.
	 */
	public static void OpenWithHTML(String html, String baseUrl, String exitCommand) {
		Activity activity = ActivityGame.GetActivity();
		Intent intent = new Intent(activity, HLWebViewActivity.class);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "html", html);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "baseUrl", baseUrl);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "exitCommand", exitCommand);
		safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(intent, "allowExternal", true);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "unityGameObject", s_unityGameObjectName);
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
	}

	/**
	 * Does nothing; the window closes only through the exit command or the back key.
	 */
	public static void Close(){
		
	}

	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.putExtra(name, value);
	}

	public static Intent safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(Intent intent, String name, boolean value) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.putExtra(name, value);
	}
}
