/*
 * Per-SKU fetch states: None queued, Fetching in flight, Done loaded.
 */
package com.calvotor.gamelib.billing;

public enum ProductStateCode
{
    None,
    Fetching,
    Done,
    Error,
    ErrorNA,
    DoneRefreshing
}
