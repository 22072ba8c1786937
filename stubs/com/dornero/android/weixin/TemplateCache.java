// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): the
// share templates from the store's server, which can't be had, so there are none.
package com.dornero.android.weixin;

import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.ServerError;

class TemplateCache
{
    private static final TemplateCache sInstance = new TemplateCache();

    private String content = null;

    static TemplateCache getInstance()
    {
        return sInstance;
    }

    void preload()
    {
        Object result = RequestExecutor.request("GET", "get_share_template", null, 0, null, 5000L);
        if (result != null && !(result instanceof ServerError)) content = result.toString();
    }

    String getContent()
    {
        return content;
    }
}
