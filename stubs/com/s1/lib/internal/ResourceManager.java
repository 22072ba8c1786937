// Stand-in for the store's plug-in framework (not in this tree): a plug-in's pictures from the
// game's assets (<path>/<kind>/<file>); none ship here, so a picture reads as absent (null).
package com.s1.lib.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ResourceManager
{
    private final Context context;
    private final List<String> folders = new ArrayList<String>();

    public ResourceManager(Context context)
    {
        this.context = context;
    }

    public void addResourcePath(String path, String[] kinds)
    {
        for (String kind : kinds) folders.add(path + "/" + kind + "/");
    }

    public void load() {}

    public Drawable getDrawable(String name)
    {
        for (String folder : folders)
        {
            try (InputStream in = context.getAssets().open(folder + name))
            {
                return Drawable.createFromStream(in, name);
            }
            catch (Exception e) {}
        }
        return null;
    }
}
