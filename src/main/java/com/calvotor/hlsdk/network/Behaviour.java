package com.calvotor.hlsdk.network;

/**
 * Custom behaviour flags that can be used to modify how the SDK operates internally.
 */
public class Behaviour
{
    /**
     * Default behaviour.
     */
    public static final int NONE = (0 << 0);
    /**
     * Enable blocking mode for posts.
     */
    public static final int BLOCKING = (1 << 0);

} // End of Behaviour class.
