/*
 * Selects where a receipt verdict looks up the held purchase.
 */
package com.calvotor.gamelib.billing;

public enum ProvideContentSource
{
    Purchase,
    RestoredPurchase,
    Reward
}
