package com.calvotor.hlsdk.network;

/**
 * Unique identifier that can be used to identify the resulting POST request.
 */
public class Identifier
{
    /**
     * Invalid identifier.
     */
    public static final int INVALID = -1;
    /**
     * Predefined identifier, correspond to an invalid request.
     */
    public static final Identifier InvalidRequest = new Identifier(INVALID);

    /**
     * Set once at construction; INVALID (-1) marks a request that cannot be told apart from
     * others.
     */
    public final int State;

    public Identifier(int state)
    {
        State = state;
    }

} // End of Identifier class.
