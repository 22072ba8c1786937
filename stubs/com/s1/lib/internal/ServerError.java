// Stand-in for the store's plug-in framework (not in this tree): a failed store-server request.
package com.s1.lib.internal;

public class ServerError
{
    public final String message;

    public ServerError()
    {
        this("server error");
    }

    public ServerError(String message)
    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        return message;
    }
}
