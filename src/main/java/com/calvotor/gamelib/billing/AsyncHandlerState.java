/*
 * Two states, inactive or busy, for an asynchronous handler.
 */
package com.calvotor.gamelib.billing;

public enum AsyncHandlerState
{
    STATE_INACTIVE,
    STATE_BUSY
}
