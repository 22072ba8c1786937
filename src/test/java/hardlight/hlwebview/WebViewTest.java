/*
 * Tests the web view screens by asking the game to open one, launching the activity the game
 * started, finding its WebView in the view tree and calling the shadow's WebViewClient by hand.
 * HLWebView reports to Unity as messages of object name, method and text, which are read from
 * UnityPlayer.s_messages after setup clears it. InGameWebViewActivity gets its URL set before it
 * starts and is closed through a button found by its text.
 */
package hardlight.hlwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.InGameWebViewActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private ActivityController<ActivityGame> m_game;

    @Before public void startGame() {
        m_game = Robolectric.buildActivity(ActivityGame.class).setup();
        ShadowLooper.idleMainLooper();
        UnityPlayer.s_messages.clear();
    }

    /** Launches the screen that the game last started, as Android would. */
    private <T extends Activity> ActivityController<T> launched(Class<T> type) {
        // Takes the next intent the game started, checks that it targets the expected class, and
        // builds that activity from it so it gets the same extras. If nothing was started, it
        // throws.
        Intent intent = shadowOf(m_game.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String[] message(int i) {
        String[] m = UnityPlayer.s_messages.get(i);
        // Runs of six or more digits become T so the assertions don't depend on their values.
        // Shorter numbers, such as the 127 in an address, stay as they are.
        return new String[] { m[0], m[1], m[2].replaceAll("\\d{6,}", "T") };
    }

    @Test public void webViewOpensUrlAndExitCommandClosesItWithAnalytics() {
        HLWebView.Unity_Initialise("WebView");
        HLWebView.Unity_ConfigureWebView(0f, 0.5f, 1f, false);
        HLWebView.Unity_PrepareWebViewHeaderField("X-Player", "42");
        // The test expects the prepared header on the first load, a link to a URL ending in
        // close-me to finish the screen, and | as the separator in the analytics text.
        HLWebView.Unity_OpenWebView("http://127.0.0.1/news.html", "close-me", false, "|");
        ActivityController<HLWebViewActivity> screen = launched(HLWebViewActivity.class);

        WebView webView = findWebView(screen.get().getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1/news.html", shadow.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Player", "42"), shadow.getLastAdditionalHttpHeaders());

        // A link on the same host returns true and is loaded in this view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/page2.html"));
        assertEquals("http://127.0.0.1/page2.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/close-me");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // There is one page view per page loaded: the first names only the host and the second the
        // full URL. Then, once the screen is gone, a close message carries the URL first opened.
        assertEquals(3, UnityPlayer.s_messages.size());
        assertArrayEquals(new String[] { "WebView", "Native_PageViewedAnalytics", "127.0.0.1|T|T" }, message(0));
        assertArrayEquals(new String[] { "WebView", "Native_PageViewedAnalytics", "http://127.0.0.1/page2.html|T|T" }, message(1));
        assertArrayEquals(new String[] { "WebView", "Native_WebViewClosed", "http://127.0.0.1/news.html" }, message(2));
    }

    @Test public void linkToAnotherHostOpensOutsideTheRestrictedView() {
        HLWebView.Unity_OpenWebView("http://127.0.0.1/news.html", "close-me", false, "|");
        ActivityController<HLWebViewActivity> screen = launched(HLWebViewActivity.class);
        WebView webView = findWebView(screen.get().getWindow().getDecorView());
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://other.example/x"));
        // Registering a browser for the view intent lets the other host's link open outside the
        // view. The web view keeps its first URL and the activity starts ACTION_VIEW with the
        // link.
        shadowOf(screen.get().getPackageManager()).addResolveInfoForIntent(view, browser);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/x");

        assertEquals("http://127.0.0.1/news.html", shadowOf(webView).getLastLoadedUrl());
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://other.example/x", started.getDataString());
    }

    @Test public void htmlContentClosesWithBackAndNoUrl() {
        HLWebView.Unity_Initialise("WebView");
        HLWebView.Unity_OpenWebViewHTML("<p>Hi</p>", "http://127.0.0.1/", "close-me", "|");
        ActivityController<HLWebViewActivity> screen = launched(HLWebViewActivity.class);
        WebView webView = findWebView(screen.get().getWindow().getDecorView());
        assertEquals("<p>Hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // With HTML content, back finishes the screen and the close message has null where a URL
        // would be. It is read at index 1, after one earlier message.
        assertArrayEquals(new String[] { "WebView", "Native_WebViewClosed", null }, UnityPlayer.s_messages.get(1));
    }

    @Test public void inGameWebViewShowsTheUrlAndCloses() {
        InGameWebViewActivity.SetURL("http://127.0.0.1/offer.html");
        // The URL is set statically first. Starting the activity from the game records the intent
        // that launched() then builds into the screen.
        m_game.get().startActivity(new Intent(m_game.get(), InGameWebViewActivity.class));
        ActivityController<InGameWebViewActivity> screen = launched(InGameWebViewActivity.class);
        WebView webView = findWebView(screen.get().getWindow().getDecorView());
        assertEquals("http://127.0.0.1/offer.html", shadowOf(webView).getLastLoadedUrl());

        Button close = (Button) findView(screen.get(), Button.class);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test public void inGameWebViewGoesBackUntilAThankYouPage() {
        InGameWebViewActivity.SetURL("http://127.0.0.1/offer.html");
        m_game.get().startActivity(new Intent(m_game.get(), InGameWebViewActivity.class));
        ActivityController<InGameWebViewActivity> screen = launched(InGameWebViewActivity.class);
        WebView webView = findWebView(screen.get().getWindow().getDecorView());
        Button close = (Button) findView(screen.get(), Button.class);

        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory("http://127.0.0.1/offer.html");
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/step2.html");
        shadow.pushEntryToHistory("http://127.0.0.1/step2.html");
        // With step2 current and history behind it, Close goes back once and keeps the screen
        // open. On the thank-you-1 page the same click finishes it.
        close.performClick();
        assertFalse(screen.get().isFinishing());
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/thank-you-1.html");
        shadow.pushEntryToHistory("http://127.0.0.1/thank-you-1.html");
        close.performClick();
        assertTrue(screen.get().isFinishing());
    }

    private static View findView(Activity activity, Class<?> type) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Finds views whose text is Close and returns the first; with none it throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
