// Stand-in for the store framework's bundled, renamed gson: the JSON parser; hands on to the
// served gson.
package com.s1.d.a;

import com.google.gson.JsonParser;

import java.io.Reader;

public class ab
{
    public Object a(Reader reader)
    {
        return new z(JsonParser.parseReader(reader));
    }
}
