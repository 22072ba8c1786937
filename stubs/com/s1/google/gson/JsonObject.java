// Stand-in for the store framework's bundled gson (com.google.gson moved into its package): hands
// each call on to the served gson.
package com.s1.google.gson;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JsonObject extends JsonElement
{
    private final com.google.gson.JsonObject object;

    public JsonObject()
    {
        this(new com.google.gson.JsonObject());
    }

    private JsonObject(com.google.gson.JsonObject object)
    {
        super(object);
        this.object = object;
    }

    public void addProperty(String name, Number value)
    {
        object.addProperty(name, value);
    }

    public void addProperty(String name, String value)
    {
        object.addProperty(name, value);
    }

    public JsonElement get(String name)
    {
        com.google.gson.JsonElement value = object.get(name);
        if (value == null) return null;
        return value.isJsonObject() ? new JsonObject(value.getAsJsonObject()) : new JsonElement(value);
    }

    /**
     * Unlike gson, whose entrySet is a live view of the members, this builds a fresh copy each
     * call, so edits to it never reach the object.
     */
    public Set<Map.Entry<String, JsonElement>> entrySet()
    {
        Set<Map.Entry<String, JsonElement>> entries = new LinkedHashSet<Map.Entry<String, JsonElement>>();
        for (String name : object.keySet()) entries.add(new AbstractMap.SimpleEntry<String, JsonElement>(name, get(name)));
        return entries;
    }
}
