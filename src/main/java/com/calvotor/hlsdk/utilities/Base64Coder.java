package com.calvotor.hlsdk.utilities;

/**
 * Standard Base64 (RFC 4648, padded, no line breaks).
 */
public class Base64Coder
{
    public static char[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }
}
