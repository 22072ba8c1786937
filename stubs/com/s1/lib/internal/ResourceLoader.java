// Stand-in for the store's plug-in framework (not in this tree): loads a plug-in's strings from the
// game's assets (<dir>/values.xml, Android string-resource form); a missing string reads as its name.
package com.s1.lib.internal;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ResourceLoader
{
    private final Context context;
    private final List<String> files = new ArrayList<String>();
    private final Map<String, String> strings = new HashMap<String, String>();

    public ResourceLoader(Context context)
    {
        this.context = context;
    }

    public void addResources(String dir, String type, String[] names)
    {
        for (String name : names) files.add(dir + "/" + name);
    }

    public void load()
    {
        for (String file : files)
        {
            try (InputStream in = context.getAssets().open(file))
            {
                XmlPullParser parser = android.util.Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
                {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName()))
                    {
                        String name = parser.getAttributeValue(null, "name");
                        strings.put(name, parser.nextText());
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    public String getString(String name)
    {
        String value = strings.get(name);
        return (value == null) ? name : value;
    }
}
