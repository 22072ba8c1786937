/*
 * Static entry points that Unity calls through JNI to show a web view. Unity_Initialise records
 * the game object that receives callbacks. Unity_ConfigureWebView and
 * Unity_PrepareWebViewHeaderField store colour, navigation-bar and header settings in static
 * fields of HLWebViewActivity, so they must be called before a view is opened. Headers must be
 * added again for each opening, because the activity clears them on destroy. Both open methods
 * copy their arguments into intent extras and start HLWebViewActivity, which requires onCreate to
 * have set m_instance.
 */
package hardlight.hlwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hardlight.hlcore.ActivityModuleBase;
import hardlight.hlcore.HLOutput;

public final class HLWebView extends ActivityModuleBase {
    protected static HLWebView m_instance;
    private static String s_unityGameObjectName;

    // JNI Directly called unity methods
    public static void Unity_ConfigureWebView(float r, float g, float b, boolean showNavBar) {
        HLOutput.Log("hlwebview", "Configuring WebView");
        HLWebViewActivity.ConfigureWebView(r, g, b, showNavBar);
    }

    public static void Unity_Initialise(String gameObject) {
        s_unityGameObjectName = gameObject;
    }

    public static void Unity_OpenWebView(String url, String exitCommand, boolean allowExternal, String separator) {
        Activity context = m_instance.GetActivity();
        Intent intent = new Intent(context, HLWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("exitCommand", exitCommand);
        intent.putExtra("allowExternal", allowExternal);
        // This is null if Unity_Initialise has not been called yet.
        intent.putExtra("unityGameObject", s_unityGameObjectName);
        intent.putExtra("messageSeparator", separator);
        // set this to make sure it doesn't accidentally pick a version of
        // your game in a different installation dir
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static void Unity_OpenWebViewHTML(String html, String baseURL, String exitCommand, String separator) {
        Activity context = m_instance.GetActivity();
        Intent intent = new Intent(context, HLWebViewActivity.class);
        intent.putExtra("html", html);
        intent.putExtra("baseUrl", baseURL);
        intent.putExtra("exitCommand", exitCommand);
        // This is always true, so the activity skips host restriction, which would otherwise parse
        // the url extra that this intent never sets.
        intent.putExtra("allowExternal", true);
        intent.putExtra("unityGameObject", s_unityGameObjectName);
        intent.putExtra("messageSeparator", separator);
        // set this to make sure it doesn't accidentally pick a version of
        // your game in a different installation dir
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static void Unity_PrepareWebViewHeaderField(String key, String value) {
        HLOutput.Log("hlwebview", "Adding header field pair (" + key + ", " + value + ")");
        HLWebViewActivity.AddHeaderPair(key, value);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_instance = this;
    }

}
