/*
 * Steers navigation inside the web view and records page-view timings for Unity. Each analytics
 * entry holds a location, its start time and, once the next page starts or the client is
 * destroyed, its end time, joined by the message separator. shouldOverrideUrlLoading finishes the
 * activity on the exit command, keeps same-host links in the view and hands other hosts to an
 * external app. destroy flushes the entries to Unity.
 */
package hardlight.hlwebview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class HLWebViewClient extends WebViewClient {

    private final String m_exitCommand;
    private final String m_homeHost;
    private final String m_unityGameObjectName;
    private final String m_messageSeparator;
    private List<String> m_pageViewedAnalytics;

    HLWebViewClient(String exitCommand, String homeHost, String unityGameObjectName, String messageSeparator) {
        m_exitCommand = exitCommand;
        m_homeHost = homeHost;
        m_unityGameObjectName = unityGameObjectName;
        m_pageViewedAnalytics = new ArrayList<>();
        m_messageSeparator = messageSeparator;
        // The first entry is keyed by the home host, not by the page url.
        AnalyticsPageViewStart(m_homeHost);
    }

    private void AnalyticsPageViewEnd(long end) {
        int length = m_pageViewedAnalytics.size();
        if (length == 0) return;

        // Closes the open entry: with separator "|", an entry "a|1000" ended at 5000 becomes
        // "a|1000|5000".
        String replacement = m_pageViewedAnalytics.get(length - 1) + m_messageSeparator + end;
        m_pageViewedAnalytics.set(length - 1, replacement);
    }

    private void AnalyticsPageViewStart(String url) {
        long start = new Date().getTime();
        // Ending the previous entry at this entry's start keeps the timings contiguous.
        AnalyticsPageViewEnd(start);
        String startString = url + m_messageSeparator + start;
        m_pageViewedAnalytics.add(startString);
    }

    public void destroy(String reason) {
        HLOutput.Log("hlwebview", "HLWebViewClient - destroy");
        long end = new Date().getTime();
        AnalyticsPageViewEnd(end);

        for (int i = 0; i < m_pageViewedAnalytics.size(); i++) {
            UnityPlayer.UnitySendMessage(m_unityGameObjectName, "Native_PageViewedAnalytics", m_pageViewedAnalytics.get(i));
        }
        m_pageViewedAnalytics.clear();
        UnityPlayer.UnitySendMessage(m_unityGameObjectName, "Native_WebViewClosed", reason);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        HLOutput.Log("hlwebview", "Error (" + errorCode + ") - " + description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        HLOutput.Log("hlwebview", "Loading URL - " + url);
        final Uri uri = Uri.parse(url);

        // Matches the exit command anywhere in the url as a substring; a null or empty command
        // never matches.
        if (!CoreUtilities.IsNullOrEmpty(m_exitCommand) && url.contains(m_exitCommand)) {
            HLWebViewActivity.GetActivity().finish();
            return true;
        } else {
            // Every other navigation starts a page view, including ones later handed to an
            // external app.
            AnalyticsPageViewStart(url);
        }

        // A uri with no host gives null, which equalsIgnoreCase treats as a different host.
        if (m_homeHost != null && !m_homeHost.equalsIgnoreCase(uri.getHost())) {
            HLOutput.Log("hlwebview", "External URL blocked (host = " + m_homeHost + ") (url = " + url + ")");

            // if it not our domain and host is restricted it denied
            // but instead we open it in the default browser
            Uri newUrl = Uri.parse(url);
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, newUrl);

            // We first ask the context's PackageManager if at least one app can handle our intent
            Context activityContext = webView.getContext();
            PackageManager packageManager = activityContext.getPackageManager();
            // If no app can open the url, nothing happens and the view stays on its current page.
            if (openUrlIntent.resolveActivity(packageManager) != null) {
                activityContext.startActivity(openUrlIntent);
            }

        } else {
            // Same-host loads call loadUrl without the header map, so custom headers reach only
            // the initial request.
            webView.loadUrl(url);
        }

        // we return true since we manage the next step ourself
        return true;
    }
}
