// Stand-in for the store framework's bundled, renamed gson: a JSON value (object or text); hands
// each call on to the served gson. a(name): has the member; b(name): the member; b(): the text.
package com.s1.d.a;

import com.google.gson.JsonElement;

public class z
{
    final JsonElement element;

    z(JsonElement element)
    {
        this.element = element;
    }

    public boolean a(String name)
    {
        return element.isJsonObject() && element.getAsJsonObject().has(name);
    }

    public z b(String name)
    {
        JsonElement member = element.isJsonObject() ? element.getAsJsonObject().get(name) : null;
        return (member == null) ? null : new z(member);
    }

    public String b()
    {
        return element.getAsString();
    }

    @Override
    public String toString()
    {
        return element.toString();
    }
}
