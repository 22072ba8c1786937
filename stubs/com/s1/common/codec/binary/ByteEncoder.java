// Stand-in for the store's plug-in framework (not in this tree): Base64 text of bytes.
package com.s1.common.codec.binary;

public class ByteEncoder
{
    public static String encodeToString(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
