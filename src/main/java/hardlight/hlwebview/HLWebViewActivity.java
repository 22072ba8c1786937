/*
 * Shows a WebView in its own activity for the page or HTML handed over by HLWebView. onCreate
 * reads the intent extras and the staged static settings, wires an HLWebViewClient for navigation,
 * exit and analytics, fits the layout inside system insets and loads the content. onDestroy lets
 * the client report to Unity, clears the headers so they apply to one opening only, and tears the
 * view down.
 */
package hardlight.hlwebview;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.HashMap;
import java.util.Map;

public class HLWebViewActivity extends Activity {

    /**
     * Points at the most recently created instance; HLWebViewClient uses it to finish the activity
     * when the exit command is seen.
     */
    private static Activity s_activity;
    private FrameLayout m_layout;
    private WebView m_webView;
    private HLWebViewClient m_webViewClient;
    private String m_url;

    private static Map<String, String> s_headerMap = new HashMap<String, String>();
    private static int m_webViewColor = 0xFF000000;

    private static boolean m_showSystemNavigation = false;

    public HLWebViewActivity() {
        m_webView = null;
        m_webViewClient = null;
        m_layout = null;
        m_url = null;
    }

    public static void AddHeaderPair(String key, String value) {
        s_headerMap.put(key, value);
    }

    public static void ConfigureWebView(float r, float g, float b, Boolean showSystemNavigation) {
        // Components are expected in the range 0 to 1 and are scaled and truncated, so 0.5 gives
        // 127. Color.rgb sets alpha to 255.
        int red = (int) (255 * r);
        int gre = (int) (255 * g);
        int blu = (int) (255 * b);
        m_webViewColor = Color.rgb(red, gre, blu);
        m_showSystemNavigation = showSystemNavigation;
    }

    public static Activity GetActivity() {
        return s_activity;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when no history
        // is left.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        s_activity = this;
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        m_url = extras.getString("url");
        String html = extras.getString("html");
        String baseURL = extras.getString("baseUrl");
        String exitCommand = extras.getString("exitCommand");
        // Used to allow links externally, but in-domain urls internally
        final String homeHost = extras.getBoolean("allowExternal")
                ? null //Allow all child urls in the webview - only restrict based on exitCommand
                : Uri.parse(m_url).getHost(); //restrict based on parsed url host as well as exitCommand
        final String unityGameObject = extras.getString("unityGameObject");
        final String messageSeparator = extras.getString("messageSeparator");

        // onCreate already runs on the UI thread, so runOnUiThread executes this block immediately
        // rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView = new WebView(s_activity);
                m_webView.setWebChromeClient(new WebChromeClient());
                m_webViewClient = new HLWebViewClient(exitCommand, homeHost, unityGameObject, messageSeparator);
                m_webView.setWebViewClient(m_webViewClient);

                // allow JS stuff
                //noinspection SetJavaScriptEnabled
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                m_webView.getSettings().setDomStorageEnabled(true);
                m_webView.setBackgroundColor(m_webViewColor);

                m_layout = new FrameLayout(s_activity);
                s_activity.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                m_layout.addView(m_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Displace our UI from the system navigation UI that overlays it
                ViewCompat.setOnApplyWindowInsetsListener(m_layout, (v, insets) -> {
                    Insets sysBars = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                                    | WindowInsetsCompat.Type.displayCutout()
                                    | WindowInsetsCompat.Type.systemGestures()
                    );
                    v.setPadding(
                            sysBars.left,
                            sysBars.top,
                            sysBars.right,
                            sysBars.bottom
                    );
                    return WindowInsetsCompat.CONSUMED;
                });
                // Requests an insets pass so the listener also runs for the first layout.
                ViewCompat.requestApplyInsets(getWindow().getDecorView());

                // Hide the navigation bar if requested
                if (!m_showSystemNavigation) {
                    WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
                    windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
                    // With the bar hidden, a swipe shows it temporarily.
                    windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }

                // HTML takes priority over a url, and the request headers are sent only with the
                // url load.
                if (html != null) {
                    m_webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
                } else {
                    m_webView.loadUrl(m_url, s_headerMap);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the page-view analytics and the closed message to Unity, with the url as the
        // reason; the url is null for an HTML opening.
        m_webViewClient.destroy(m_url);
        s_headerMap.clear();
        if (m_webView != null) {
            m_layout.removeView(m_webView);
            m_webView.destroy();
            m_webView = null;
        }
        // Clears the static only if no newer instance has replaced it, so destroying an older
        // activity keeps a live one's reference.
        if (s_activity == this)
            s_activity = null;
    }

}
