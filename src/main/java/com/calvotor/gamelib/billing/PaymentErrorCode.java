/*
 * Payment failure reasons passed to OnFailedPayment by the billing service.
 */
package com.calvotor.gamelib.billing;

public enum PaymentErrorCode
{
    Unknown,
    ClientInvalid,
    PaymentCancelled,
    PaymentInvalid,
    PaymentNotAllowed,
    InvalidReceipt,
    UnverifiedReceipt,
    HaveReachedSpendingLimit,
    PaymentPending
}
