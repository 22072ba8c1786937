// Stand-in for the store's plug-in framework (not in this tree): receives a plug-in's result.
package com.s1.lib.plugin;

public interface PluginResultHandler
{
    void onHandlePluginResult(PluginResult result);
}
