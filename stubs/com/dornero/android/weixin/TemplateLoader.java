// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): the
// local share template, used when the store's server gives none: the game's name as title and text.
package com.dornero.android.weixin;

import android.content.Context;

import org.json.JSONObject;

class TemplateLoader
{
    private final Context context;

    private TemplateLoader(Context context)
    {
        this.context = context;
    }

    static TemplateLoader from(Context context)
    {
        return new TemplateLoader(context);
    }

    String load(int shareType)
    {
        String name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        JSONObject template = new JSONObject();
        try
        {
            template.put("weixin_title", name);
            template.put("weixin_msg", name);
            template.put("weixin_msg_url", "");
        }
        catch (Exception e) {}
        return template.toString();
    }
}
