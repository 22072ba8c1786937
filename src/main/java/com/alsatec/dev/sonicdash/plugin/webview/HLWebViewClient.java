/*
 * Decides what happens to each navigation inside the web view. A URL containing the exit command
 * closes the activity and tells the Unity game object, passing the URL's path. When a home host is
 * set, links to other hosts are handed to an external app through ACTION_VIEW. Everything else
 * loads in the same view.
 */
package com.alsatec.dev.sonicdash.plugin.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

class HLWebViewClient extends WebViewClient
{
  private final String m_exitCommand;
  private final String m_homeHost;
  private final String m_unityGameObjectName;

  HLWebViewClient(String exitCommand, String homeHost, String unityGameObject)
  {
    m_exitCommand = exitCommand;
    m_homeHost = homeHost;
    m_unityGameObjectName = unityGameObject;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    Log.e("WebView", "Error (" + errorCode + ") - " + description);
  }

  // String based overload of the URL loading callback.
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    Log.e("WebView", "Loading URL - " + url);

    Uri parseURL = Uri.parse(url);

    // This is a plain substring test, so the command can appear anywhere in the URL, including its
    // path or query.
    if (url.contains(m_exitCommand))
    {
      HLWebViewActivity.GetActivity().finish();
      UnityPlayer.UnitySendMessage(m_unityGameObjectName, "WebViewClosed", parseURL.getPath());
    }
    else if ((m_homeHost != null) && !m_homeHost.equalsIgnoreCase(parseURL.getHost()))
    {
      Log.e("WebView", "External URL blocked (host = " + m_homeHost + ") (url = " + url + ")");
      try
      {
        // The link leaves the app rather than being blocked outright. If no app can handle it,
        // only a log line results.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }
      catch (ActivityNotFoundException e)
      {
        Log.e("WebView", "No app can open URL - " + url);
      }
    }
    else
    {
      view.loadUrl(url);
    }

    // Returning true tells the WebView not to load the URL itself, because each branch has already
    // handled it, including the explicit loadUrl.
    return true;
  }
}
