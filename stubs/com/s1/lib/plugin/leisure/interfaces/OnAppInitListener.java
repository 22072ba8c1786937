// Stand-in for the store's plug-in framework (not in this tree): told when the game starts.
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

public interface OnAppInitListener
{
    void onAppInit(Activity activity);
}
