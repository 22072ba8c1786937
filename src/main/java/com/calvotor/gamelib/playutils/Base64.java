package com.calvotor.gamelib.playutils;

/**
 * Base64 text for receipts handed to the game (standard alphabet, padded, no line breaks).
 */
public class Base64
{
    public static String encode(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
