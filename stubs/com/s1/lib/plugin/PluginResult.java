// Stand-in for the store's plug-in framework (not in this tree): a plug-in's result, its status
// and an optional message or data (message type 2 when the data is a JSON object); the message
// of a result without one is empty.
package com.s1.lib.plugin;

import com.s1.google.gson.JsonObject;

public class PluginResult
{
    public enum Status { OK, ERROR, CANCEL, WAIT }

    private final Status status;
    private final Object message;

    public PluginResult(Status status)
    {
        this(status, null);
    }

    public PluginResult(Status status, Object message)
    {
        this.status = status;
        this.message = message;
    }

    public Status getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return (message == null) ? "" : String.valueOf(message);
    }

    public int getMessageType()
    {
        return (message instanceof JsonObject) ? 2 : (message == null) ? 0 : 1;
    }

    public Object getData()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return status + (message == null ? "" : " " + message);
    }
}
