/*
 * Enumerates three receipt response outcomes: success, blocked or unknown.
 */
package com.calvotor.gamelib.billing;

public enum ReceiptResponse
{
    SUCCESS,
    BLOCKED,
    UNKNOWN
}
