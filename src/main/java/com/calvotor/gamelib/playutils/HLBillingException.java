package com.calvotor.gamelib.playutils;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An HLBillingException has an associated HLBillingResult.
 */
public class HLBillingException extends Exception
{
    HLBillingResult     mResult;

    public HLBillingException( HLBillingResult _r ) 
    { 
    	// Chains with no cause.
    	this(_r, null);
    }
    
    public HLBillingException( int _response, String _message ) 
    { 
    	this(new HLBillingResult(_response, _message));
    }
    
    /**
     * All the other constructors lead here; the exception message is taken from the result.
     */
    public HLBillingException( HLBillingResult _r, Exception _cause ) 
    { 
    	super(_r.getMessage(), _cause);
			mResult = _r; 
    }
    
    public HLBillingException( int _response, String _message, Exception _cause ) 
    { 
    	this(new HLBillingResult(_response, _message), _cause); 
    }
    
    /** Returns the HLBillingResult  associated with the error. */
    public HLBillingResult getResult() { return mResult; }
    
    private static final long serialVersionUID = 1L;
}
