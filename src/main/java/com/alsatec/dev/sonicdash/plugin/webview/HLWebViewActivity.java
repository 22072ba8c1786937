/*
 * Shows a full-screen WebView that either loads a URL with extra request headers or renders an
 * HTML string, as chosen by the launching intent's extras. onCreate reads the extras and builds
 * the WebView with an HLWebViewClient, which applies the exit-command and home-host rules. It then
 * places the view in a FrameLayout and starts the load. Header pairs are collected beforehand in a
 * static map through AddHeaderPair, sent with the initial URL load, and cleared when the activity
 * is destroyed. The static activity reference lets the client finish the current instance.
 */
package com.alsatec.dev.sonicdash.plugin.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alsatec.dev.sonicdash.plugin.R;

import java.util.HashMap;
import java.util.Map;

public class HLWebViewActivity extends Activity
{
  /**
   * Points at the newest instance, set in onCreate. onDestroy clears it only while it still refers
   * to that instance, so destroying an older instance after a newer one was created leaves the
   * newer one reachable.
   */
  private static Activity s_activity = null;
  /**
   * Static and shared by all instances. It is used only by loadUrl, so headers never accompany
   * HTML data.
   */
  private static Map<String, String> s_headerMap = new HashMap<String, String>();

  private WebView m_webView = null;
  private FrameLayout m_layout = null;

  /*********************************************************
   *
   * LIFECYCLE
   *
   ********************************************************/
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    s_activity = this;

    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    final String url = extras.getString("url");
    final String htmlData = extras.getString("html");
    final String baseUrl = extras.getString("baseUrl");
    final String exitCommand = extras.getString("exitCommand");
    final String homeHost = (extras.getBoolean("allowExternal") || url == null) ? null : Uri.parse(url).getHost();
    final String unityGameObject = extras.getString("unityGameObject");

    // onCreate already runs on the UI thread, so this runnable executes immediately rather than
    // being queued.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        Context context = s_activity.getApplicationContext();

        m_webView = new WebView(s_activity);

        m_webView.setWebChromeClient(new WebChromeClient());
        m_webView.setWebViewClient(new HLWebViewClient(exitCommand, homeHost, unityGameObject));

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_webView.getSettings().setDomStorageEnabled(true);

        m_webView.setBackgroundColor(ContextCompat.getColor(context, R.color.webview_background));

        // On API 21+ set the initial zoom from the display density.
        if ( Build.VERSION.SDK_INT >= 21 )
        {
          final DisplayMetrics METRICS = getResources().getDisplayMetrics();
          final Display DISPLAY = getWindowManager().getDefaultDisplay();
          DISPLAY.getMetrics(METRICS);
          final float DENSITY = METRICS.density;

          // Turns display density into a setInitialScale percentage, with the cast truncating.
          // Density 1.0 gives 34+66=100; 1.5 gives 34+99=133; 2.0 gives 34+132=166.
          final int SCALE_LEVEL = 34 + (int) (66 * DENSITY);
          m_webView.setInitialScale(SCALE_LEVEL);
        }

        m_layout = new FrameLayout(s_activity);
        s_activity.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        m_layout.addView(m_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // HTML takes precedence over a URL. baseUrl resolves relative links inside the HTML, and
        // the header map is not used on this path.
        if (htmlData != null)
          m_webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "utf-8", null);
        else
          m_webView.loadUrl(url, s_headerMap);
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Clearing here means headers added for one opening do not carry into the next activity.
    s_headerMap.clear();
    // The view is detached from the layout before destroy() so the destroyed WebView is not left
    // attached.
    if (m_webView != null)
    {
      m_layout.removeView(m_webView);
      m_webView.destroy();
      m_webView = null;
    }
    if (s_activity == this)
      s_activity = null;
  }

  @Override
  public void onBackPressed()
  {
    // Back first walks the WebView's own history. Only when no page remains behind does the
    // activity handle back and finish.
    if (m_webView.canGoBack())
    {
      m_webView.goBack();
    }
    else
    {
      super.onBackPressed();
    }
  }

  /*********************************************************
   *
   * PUBLIC ACCESS
   *
   ********************************************************/
  public static void AddHeaderPair(String field, String val)
  {
    // A repeated field replaces its earlier value. Pairs must be added before the activity starts
    // to reach the initial URL load.
    s_headerMap.put(field, val);
  }

  public static Activity GetActivity()
  {
    return s_activity;
  }

  /*********************************************************
   *
   * PRIVATE ACCESS
   *
   ********************************************************/
  private void clearCookies()
  {
    // Lollipop and later use CookieManager directly, with the removal done asynchronously and
    // flush persisting it. Older versions need a CookieSyncManager created and synced around the
    // removal.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    }
    else
    {
      CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(s_activity.getApplicationContext());
      cookieSyncMngr.startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }

    if (m_webView != null)
    {
      // Passing true also removes the cache's disk files, not only the in-memory entries.
      m_webView.clearCache(true);
      m_webView.clearHistory();
    }
  }
}
