// Stand-in for the store's plug-in framework (not in this tree): a sign-in plug-in that hands out
// a social network's token through the handler.
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

public interface SnsTokenProvider
{
    void getSnsToken(Activity activity, String scope, PluginResultHandler handler);
}
