/*
 * Wraps an HLBillingResult in a checked exception so a billing failure can be thrown with its
 * result attached. The result's message becomes the exception message, and an optional underlying
 * cause can be chained.
 */
package com.alsatec.dev.sonicdash.plugin.playutils;

/**
 * Billing specific exception that carries the billing result describing the failure.
 */
public class HLBillingException extends Exception
{
  // Mandatory serialisation ID.
  private static final long serialVersionUID = 1L;

  /**
   * Set once by the two-argument result constructor, which every other constructor reaches.
   * getResult hands it back to the catcher.
   */
  HLBillingResult mResult;
  
  /**
   * Constructions.
   */
  public HLBillingException(HLBillingResult r) {
    this(r, null);
  }
  
  public HLBillingException(int response, String message) {
    this(new HLBillingResult(response, message));
  }
  
  public HLBillingException(HLBillingResult r, Exception cause) {
    super(r.getMessage(), cause);
    mResult = r;
  }
  
  public HLBillingException(int response, String message, Exception cause) {
    this(new HLBillingResult(response, message), cause);
  }

	public HLBillingResult getResult( )
	{
		return mResult;
	}
}
