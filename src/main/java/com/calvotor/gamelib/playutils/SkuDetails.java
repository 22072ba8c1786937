/*
 * Parses one product details JSON string into display fields, then derives a currency code and a
 * plain numerical price from the display price. The constructor fills mCurrencyCode before calling
 * GetNumericalValue, which depends on it. If the code is missing from the JSON, the default
 * locale's currency is used instead. When no currency can be found, a regex pulls the number out
 * of the price text.
 */
package com.calvotor.gamelib.playutils;

import com.calvotor.gamelib.DebugLogType;
import com.calvotor.gamelib.SLGlobal;

import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	  /**
	   * Item type passed in by the caller, kept apart from mType, which comes from the JSON "type"
	   * field.
	   */
	  final String mItemType;
	  final String mSku;
	  final String mType;
	  final String mPrice;
	  final String mTitle;
	  final String mDescription;
	  String mCurrencyCode;
	  String mNumericalPrice;
	  String mJson;

	public SkuDetails(String json) throws JSONException
	  {
	    // Defaults the item type to "inapp".
	    this("inapp", json);
	  }

	  public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
	  {
	    mItemType = itemType;
	    mJson = jsonSkuDetails;
	    JSONObject o = new JSONObject(mJson);
	    mSku = o.optString("productId");
	    mType = o.optString("type");
	    mPrice = o.optString("price");
	    mTitle = o.optString("title");
	    mDescription = o.optString("description");
	    mCurrencyCode = o.optString("price_currency_code");
	    // Stays "0.00" when the constructor returns early because the locale has no usable
	    // currency.
	    mNumericalPrice = "0.00";
	    if( mCurrencyCode.isEmpty() )
	    {
	    	SLGlobal.DebugLog( DebugLogType.Log_Billing, "Failed to pull currency code from JSON, trying to fetch from locale."  );
	    	try
	    	{
	    		Currency l_currency =  Currency.getInstance( Locale.getDefault() );
	    		if( l_currency != null )
	    			mCurrencyCode = l_currency.getCurrencyCode();
	    	}
	    	catch ( IllegalArgumentException exception )
	    	{
		    	SLGlobal.DebugLog( DebugLogType.Log_Billing, "Unable to get currency for default Locale."  );
		    	// Skips price parsing, so mNumericalPrice keeps its "0.00" default.
		    	return;
	    	}
	    }
	    // Must run after mCurrencyCode is settled, because the conversion looks the currency up by
	    // that code.
	    mNumericalPrice = GetNumericalValue( mPrice );
	  }

	  public String getSku() { return mSku; }
	  public String getType() { return mType; }
	  public String getPrice() { return mPrice; }
	  public String getTitle() { return mTitle; }
	  public String getDescription() { return mDescription; }
	  public String getCurrencyCode() { return mCurrencyCode; }
	  public String getNumericalPrice() { return mNumericalPrice; }
	  
	  @Override
	  public String toString()
	  {
	    return "SkuDetails:" + mJson;
	  }
	  
	  /**
	   * Strips every non-digit, then puts a point before the currency's fraction digits. For
	   * example, "$1,299.99" in USD has 2 digits, so "129999" becomes "1299.99". A zero-digit
	   * currency such as JPY gets no point. No point is added when the digit string is no longer
	   * than the fraction digit count.
	   */
	  private String GetNumericalValue( String in_price )
	  {
		  Currency	l_currency = null;
		  
		  try
		  {
			  // An empty or unknown code throws, which sends the lookup on to the default locale.
			  l_currency = Currency.getInstance( mCurrencyCode );
		  }
		  catch ( Exception exception )
		  {
		    	SLGlobal.DebugLog( DebugLogType.Log_Billing, "Can't fetch currency via code, trying to use Locale - " + exception.getMessage() );
		    	try
		    	{
		    		l_currency = Currency.getInstance( Locale.getDefault() );
		    	}
		    	catch ( Exception exception2 )
		    	{
			    	SLGlobal.DebugLog( DebugLogType.Log_Billing, "This failed too, using a regex - " + exception2.getMessage() );
		    	}
		  }

		  if( l_currency != null )
		  {
			  try
			  {
				  String l_numericalPrice = in_price.replaceAll( "\\D+", "" );
				  //get default decimal digits for currency
				  int l_digits = l_currency.getDefaultFractionDigits(); 
				  int l_length = l_numericalPrice.length();
	
				  //inject point         
				  if( l_digits > 0 && l_length > l_digits )
				  {
					  int l_pointPos = l_length - l_digits;
					  l_numericalPrice = l_numericalPrice.substring( 0, l_pointPos ) + "." + l_numericalPrice.substring( l_pointPos, l_length );
				  }
				  return l_numericalPrice;
			  }
			  catch ( Exception exception )
			  {
				  SLGlobal.DebugLog( DebugLogType.Log_Billing, "Failed to convert to numerical price value."  );
			  }
		  }
		  else
		  {
			  try
			  {
				// No currency available, so extract a decimal value straight from the price string.
				Pattern l_decimalDetectionRegex = Pattern.compile( "[-]?[0-9]*\\.?,?[0-9]+" );
				Matcher l_priceMatcher = l_decimalDetectionRegex.matcher( in_price );

				if( l_priceMatcher.find() )
				{
					// As we are only concerned with the 'value' at this point, treat price as if it's American.
			        return String.format( "%.2f", Float.parseFloat( l_priceMatcher.group().replace(',', '.') ) );
				}
			  }
			  catch ( Exception exception )
			  {
				  SLGlobal.DebugLog( DebugLogType.Log_Billing, "Completely failed to convert price."  );
			  }
		  }
		  // Reached when every conversion fails; the original display price is returned unchanged.
		  return in_price;
	  }
}
