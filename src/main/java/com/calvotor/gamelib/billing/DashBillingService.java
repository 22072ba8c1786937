/*
 * Turns billing-client callbacks into a queue of Transaction records and messages to Unity for the
 * game to read. Successful purchases are not queued directly: their receipt goes to Unity as JSON
 * for checking. The verified or declined outcome then arrives through OnVerifiedReceipt or
 * OnDeclinedReceipt. Those methods acknowledge or consume the purchase, based on the "sdcontent_"
 * prefix, and queue a result. DashUpdate reports how many queued records exist, and
 * GetTransactions hands out the live queue. Restores split owned purchases by the same prefix.
 * Prefixed purchases wait in the inherited pending list, and the rest are reprocessed.
 */
package com.calvotor.gamelib.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calvotor.gamelib.playutils.Base64;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBillingService extends HLBillingService
{	
    /**
     * One queued purchase, failure or reward outcome. Successful entries carry
     * PaymentErrorCode.Unknown as their error code.
     */
    class Transaction
    {
        boolean success;               // if the status of the transaction
        String productID;			   // which product this represents
        String verificationKey;        // as reported for verification
        PaymentErrorCode errorCode;    // if the purchase wasn't successful
        int quantity;                  // only have support for per product, not per transaction quantities atm, so only valid if one single quantity
        String serverPurchaseToken;
        String transactionID;
        ProvideContentSource contentSource;
    }

    /**
     * Product IDs with this exact, case-sensitive prefix are acknowledged and kept. All others are
     * consumed.
     */
    private static final String MANAGED_PREFIX = "sdcontent_";
    /**
     * Gates queuing of failed and pending payments and sending receipts for verification. When
     * false and no restore is running, a success only asks Unity to restore purchases.
     */
    public boolean IsGameReadyForPurchaseNotification = true; 
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call here.
     */
    private static final String PluginName = "PlugIns";

    /**
     * Nothing in this class removes entries, so the caller owns draining it. Vector's methods are
     * individually synchronized.
     */
    private final Vector<Transaction> m_transactions = new Vector<Transaction>(8);

    /**
     * Returns the queue size while connected. When disconnected it returns 1 only if the head
     * entry is a Reward, otherwise 0. For example, a queue of [Reward, Purchase] yields 1.
     */
    public int DashUpdate()
    {
        super.Update();

        if (IsBillingClientConnected())
        {
            return m_transactions.size();
        }
        else
        {
            return (!m_transactions.isEmpty() && m_transactions.get(0).contentSource == ProvideContentSource.Reward ? 1 : 0);
        }
    }

    private void AddTransaction(boolean success, String productID, ProvideContentSource contentSource,int quantity, PaymentErrorCode errorCode, String serverPurchaseToken, String transactionID)
    {
        Transaction transaction = new Transaction();

        transaction.success = success;
        transaction.productID = productID;
        transaction.errorCode = errorCode;
        transaction.quantity = quantity;
        transaction.contentSource = contentSource;
        transaction.transactionID = transactionID;
        transaction.serverPurchaseToken = serverPurchaseToken;

        m_transactions.add(transaction);
    }
	
	/**
	 * Tries the currency code, then the default locale's currency, and finally a regex. For
	 * example, "$1,234.56" in USD (2 fraction digits) strips to "123456" and becomes "1234.56". A
	 * JPY "¥120" (0 fraction digits) stays "120".
	 */
	public static String GetNumericalPrice(SkuDetails skuDetails)
	{
		Currency availableCurrency = null;
		try
		{
			availableCurrency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
		}
		catch( Exception e )
		{
			HLOutput.Log("HL_BILLING", "Can't fetch currency via code, trying to use Locale - " + e.getMessage());
			try
			{
				availableCurrency = Currency.getInstance(Locale.getDefault());
			}
			catch (Exception e2)
			{
				HLOutput.Log("HL_BILLING", "This failed too, using a regex - " + e2.getMessage());
			}
		}

		String formatted_price = skuDetails.getPrice();
		if (availableCurrency != null)
		{
			try
			{
				// Drops every non-digit, including separators and any minus sign, so the decimal
				// point is rebuilt from the currency's fraction digits alone.
				formatted_price = formatted_price.replaceAll("\\D+", "");
				
				// Get the numerical value including the fractional part if it exists
				int numDefaultFractionDigits = availableCurrency.getDefaultFractionDigits();
				int maxIndex = formatted_price.length();
				// A point is inserted only when there are more digits than fraction digits. "99"
				// with 2 fraction digits stays "99".
				if(numDefaultFractionDigits > 0 && maxIndex > numDefaultFractionDigits)
				{
					formatted_price = formatted_price.substring(0, maxIndex - numDefaultFractionDigits) + "." + formatted_price.substring(maxIndex - numDefaultFractionDigits, maxIndex);
				}
			}
			catch( Exception e )
			{
				HLOutput.Log("HL_BILLING", "Failed to convert to numerical price value.");
			}
		}
		else
		{
			// Reached only when both currency lookups threw.
			try
			{
				// Takes the first number, allowing a comma as decimal mark. For example, "12,99 €"
				// matches "12,99", becomes "12.99", and formats as "12.99". With no match, the raw
				// price string is returned.
				Pattern pattern = Pattern.compile("[-]?[0-9]*\\.?,?[0-9]+");
				Matcher matcher = pattern.matcher(formatted_price);

				if(matcher.find())
				{
					String value = matcher.group().replace(',', '.');
					formatted_price = String.format(Locale.ROOT, "%.2f", Float.valueOf(value));
				}
			}
			catch( Exception e )
			{
				HLOutput.Log("HL_BILLING", "Completely failed to convert price.");
				// A parse failure such as NumberFormatException falls back to the store's display
				// price.
				formatted_price = skuDetails.getPrice();
			}

		}

		return formatted_price;
	}
	
    public ArrayList<Purchase> GetPendingRestoreTransactions()
    {
        // Returns the inherited list itself. OnVerifyPurchaseToRestore clears and refills it.
        return m_pendingRestoreTransactions;
    }

    public Vector<Transaction> GetTransactions()
    {
        return m_transactions;
    }

    private boolean IsManagedItem(String id)
    {
        // Throws NullPointerException on a null id.
        return id.startsWith(MANAGED_PREFIX);
    }

    /**
     * Builds the JSON payload Unity receives for verification. The receipt JSON is Base64-encoded
     * from its bytes in the default charset. On JSONException the keys already added are still
     * returned.
     */
    public static String ConvertPurchaseToJson(Purchase receipt, String serverPurchaseToken)
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("m_signature", receipt.getSignature());
            json.put("m_itemType", "ITEM_TYPE_INAPP");
            json.put("m_receipt", Base64.encode(receipt.getOriginalJson().getBytes()));
            json.put("m_token", receipt.getPurchaseToken());
            json.put("m_developerPayload", receipt.getDeveloperPayload());
            json.put("m_sku", GetProductSkuID(receipt));
            json.put("m_packageName", receipt.getPackageName());
            json.put("m_transactionId", receipt.getOrderId());
            json.put("m_dashServerPurchaseToken", serverPurchaseToken);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    protected void OnDeclinedReceipt(Purchase receipt, ProvideContentSource contentSource, String serverPurchaseToken)
    {
        String productID = GetProductSkuID(receipt);

        // Only purchase-sourced declines are queued as failures. Any non-prefixed product is
        // consumed whatever the source.
        if (contentSource == ProvideContentSource.Purchase)
        {
            int quantity = 1;
            
            PaymentErrorCode errorToReport = PaymentErrorCode.InvalidReceipt;
            
            AddTransaction(false, productID, ProvideContentSource.Purchase, quantity, errorToReport, serverPurchaseToken, receipt.getOrderId());
        }

        if (!IsManagedItem(productID))
        {
            ConsumePurchase(receipt, serverPurchaseToken);
        }
    }

    @Override
    protected void OnFailedPayment(PaymentErrorCode error)
    {
        HLOutput.Log("HL_BILLING", "Payment Failed: " + m_currentPurchaseRequestSku);
        if (IsRestoreInProgress() || IsGameReadyForPurchaseNotification)
        {
            // The transaction ID is empty because no Purchase object exists here; the SKU and
            // token come from the inherited current request.
            AddTransaction(false, m_currentPurchaseRequestSku, ProvideContentSource.Purchase, 1, error, m_currentServerPurchaseToken, "");
        }
    }

    @Override
    protected void OnFailedPurchaseRestore() 
    {
        UnityPlayer.UnitySendMessage(PluginName, "RestorePurchasesFailed", "");
    }

    @Override
    protected void OnPendingPurchase(Purchase receipt, String serverPurchaseToken)
    {
        String productID = GetProductSkuID(receipt);
        HLOutput.Log("HL_BILLING", "Purchase Pending: " + productID);
        int quantity = 1;
        if (IsRestoreInProgress() || IsGameReadyForPurchaseNotification)
        {
            AddTransaction(false, productID, ProvideContentSource.Purchase, quantity, PaymentErrorCode.PaymentPending, serverPurchaseToken, receipt.getOrderId());
        }
    }

    @Override
    protected void OnProductStateChanged(String productID)
    {
        UnityPlayer.UnitySendMessage(PluginName, "ProductStateChanged", productID);
    }

    @Override
    protected void OnSuccessfulPurchase(Purchase receipt, String serverPurchaseToken)
    {
        String productID = GetProductSkuID(receipt);
        HLOutput.Log("HL_BILLING", "Purchase Successful: " + productID);
        // Queues nothing itself. When notifications are off and no restore runs, Unity is only
        // told a restore is needed.
        if (IsRestoreInProgress() || IsGameReadyForPurchaseNotification)
        {
            UnityPlayer.UnitySendMessage(PluginName, "VerifySuccessfulPurchase", ConvertPurchaseToJson(receipt, serverPurchaseToken));
        }
        else
        {
            UnityPlayer.UnitySendMessage(PluginName, "NeedToRestorePurchases", "");
        }
        
    }

    @Override
    protected void OnVerifiedReceipt(Purchase receipt, ProvideContentSource contentSource, String serverPurchaseToken) 
    {
        // Acknowledging keeps a prefixed product owned, while consuming lets others be bought
        // again. Content is queued after either call.
        if (IsManagedItem(GetProductSkuID(receipt)))
        {
            AcknowledgePurchase(receipt, serverPurchaseToken);
        }
        else
        {
            ConsumePurchase(receipt, serverPurchaseToken);
        }
        ProvideContent(receipt, contentSource, serverPurchaseToken);
    }

    @Override
    protected void OnVerifyPurchaseToRestore(List<Purchase> productIds)
    {
        // Cleared first so stale entries from an earlier restore never remain. Unity is notified
        // even for a null or empty list.
        m_pendingRestoreTransactions.clear();
        boolean is_null_or_empty = (productIds == null || productIds.isEmpty());
        
        if (!is_null_or_empty)
        {
            ArrayList<Purchase> purchasesToProcess = new ArrayList<Purchase>(productIds.size());
            
            for (Purchase purchase : productIds)
            {
                if (IsManagedItem(GetProductSkuID(purchase)))
                {
                    m_pendingRestoreTransactions.add(purchase);
                }
                else
                {
                    purchasesToProcess.add(purchase);
                }
            }
            
            ProcessPurchases(purchasesToProcess);
        }
        
        UnityPlayer.UnitySendMessage(PluginName, "VerifyPurchasesToRestore", ""); 
    }

    @Override
    public void ProvideContent(Purchase receipt, ProvideContentSource contentSource, String serverPurchaseToken)
    {
        String productID = GetProductSkuID(receipt);
        HLOutput.Log("HL_BILLING", "Provide Content: " + productID + " (" + 1 + ")");

        // The quantity is always 1.
        AddTransaction(true, productID, contentSource, 1, PaymentErrorCode.Unknown, serverPurchaseToken, receipt.getOrderId());
    }

    @Override
    protected void ProvideContentReward(String productID, int quantity)
    {
        // The stored quantity is 1 whatever quantity is passed, which only reaches the log. The
        // token and transaction ID stay null.
        HLOutput.Log("HL_BILLING", "ProvideContentReward: " + productID + " (" + quantity + ")");
        // ProvideContent is tied to Purchase objects, so the reward transaction is added directly.
        Transaction transaction = new Transaction();
        
        transaction.success = true;
        transaction.productID = productID;
        transaction.errorCode = PaymentErrorCode.Unknown;
        transaction.quantity = 1;
        transaction.contentSource = ProvideContentSource.Reward;
        
        m_transactions.add(transaction);
    }
}
