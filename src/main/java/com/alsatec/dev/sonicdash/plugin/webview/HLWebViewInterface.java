/*
 * Static entry points for Unity to open the web view activity. Initialise stores the game object
 * name, which each open call forwards so the client can report closing. Header pairs go into
 * HLWebViewActivity's static map and travel with the next URL load. Open launches with a URL and
 * an external-link choice; OpenWithHTML launches with HTML content. Both start the activity from
 * DashActivity.s_activity.
 */
package com.alsatec.dev.sonicdash.plugin.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alsatec.dev.sonicdash.plugin.DashActivity;

public final class HLWebViewInterface
{
  // Unity game object to send messages to.  This needs to be setup at start.
  private static String s_unityGameObjectName = null;

  /**
   * This method needs to be called once Unity creates the top level context properly (i.e. all setup
   * and started).
   */
  public static void Initialise(String unityGameObject)
  {
    // If this has not run, the extra carries null and the client's WebViewClosed message targets a
    // null object name.
    s_unityGameObjectName = unityGameObject;
  }

  public static void PrepareWebViewHeaderField(String field, String val)
  {
    // Only the field name is logged, not its value.
    Log.e("WebView", "Adding header field pair (" + field + ")");

    HLWebViewActivity.AddHeaderPair(field, val);
  }

  public static void Open(final String url, final String exitCommand, boolean allowExternal)
  {
    Activity activity = DashActivity.s_activity;
    final Intent NEW_WEB_VIEW = new Intent(activity, HLWebViewActivity.class);
    NEW_WEB_VIEW.putExtra("url", url);
    NEW_WEB_VIEW.putExtra("exitCommand", exitCommand);
    // When false, the activity restricts navigation to the URL's host, and other hosts open
    // externally.
    NEW_WEB_VIEW.putExtra("allowExternal", allowExternal);
    NEW_WEB_VIEW.putExtra("unityGameObject", s_unityGameObjectName);
    activity.startActivity(NEW_WEB_VIEW);
  }

  public static void OpenWithHTML(final String data, final String baseUrl, final String exitCommand)
  {
    Activity activity = DashActivity.s_activity;
    final Intent NEW_WEB_VIEW = new Intent(activity, HLWebViewActivity.class);
    NEW_WEB_VIEW.putExtra("html", data);
    NEW_WEB_VIEW.putExtra("baseUrl", baseUrl);
    NEW_WEB_VIEW.putExtra("exitCommand", exitCommand);
    // External hosts are always allowed here. The activity would also derive no home host anyway,
    // since no url extra is set.
    NEW_WEB_VIEW.putExtra("allowExternal", true);
    NEW_WEB_VIEW.putExtra("unityGameObject", s_unityGameObjectName);
    activity.startActivity(NEW_WEB_VIEW);
  }

  public static void Close()
  {
  }
}
