// Stand-in for the store framework's bundled gson (com.google.gson moved into its package): hands
// each call on to the served gson.
package com.s1.google.gson;

public class JsonElement
{
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element)
    {
        this.element = element;
    }

    public String getAsString()
    {
        return element.getAsString();
    }

    @Override
    public String toString()
    {
        return element.toString();
    }
}
