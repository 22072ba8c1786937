// Stand-in for the store's plug-in framework (not in this tree): stream copying.
package com.s1.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    public static byte[] readBytes(InputStream in) throws IOException
    {
        try (InputStream input = in)
        {
            return input.readAllBytes();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        try (InputStream input = in; OutputStream output = out)
        {
            input.transferTo(output);
        }
    }
}
