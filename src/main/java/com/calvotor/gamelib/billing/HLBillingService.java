/*
 * Wraps the Play Billing client for in-app products and passes each outcome to a subclass through
 * abstract callbacks. Product info moves in three steps. RequestProductInfo registers a SKU as
 * None, Update and ReSyncInventory mark it Fetching and query its details, and
 * onSkuDetailsResponse stores the details and marks it Done. A purchase starts in RequestPurchase
 * and comes back through onPurchasesUpdated into ProcessPurchases. There it is held by order ID
 * until StoreReceiptVerified or StoreReceiptDeclined takes it out, and it can then be acknowledged
 * or consumed, with retries. A restore queries owned purchases, registers their SKUs, waits for
 * the next sync and reports success or failure. Initialise must run before anything else, and
 * Update does nothing until the client is connected.
 */
package com.calvotor.gamelib.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.SLGlobal;

import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is itself the purchase, SKU-details and purchase-query listener, so all three Play
 * callbacks arrive on the methods at the end of this class.
 */
public abstract class HLBillingService implements PurchasesUpdatedListener, SkuDetailsResponseListener, PurchasesResponseListener
{
    /**
     * OnDeclinedReceipt and OnVerifiedReceipt are called from StoreReceiptDeclined and
     * StoreReceiptVerified. OnFailedPayment comes from onPurchasesUpdated, OnPendingPurchase and
     * OnSuccessfulPurchase from ProcessPurchases, OnProductStateChanged from onSkuDetailsResponse,
     * and the two restore callbacks from the restore flow.
     */
    protected abstract void OnDeclinedReceipt(Purchase p_purchases, ProvideContentSource contentSource, String serverPurchaseToken);
    protected abstract void OnFailedPayment(PaymentErrorCode errorCode);
    protected abstract void OnFailedPurchaseRestore();
    protected abstract void OnPendingPurchase(Purchase p_purchases, String serverPurchaseToken);
    protected abstract void OnProductStateChanged(String productSkuName);
    protected abstract void OnSuccessfulPurchase(Purchase p_purchases, String serverPurchaseToken);
    protected abstract void OnVerifiedReceipt(Purchase p_purchases, ProvideContentSource contentSource, String serverPurchaseToken);
    protected abstract void OnVerifyPurchaseToRestore(List<Purchase> p_purchases);

    protected abstract void ProvideContent(Purchase p_purchases, ProvideContentSource contentSource, String serverPurchaseToken);
    protected abstract void ProvideContentReward(String productSkuName, int quantity);

    /**
     * Main-looper handler shared by every instance; it runs the delayed reconnect, acknowledge and
     * consume retries.
     */
    private static final Handler Handler = new Handler(Looper.getMainLooper());

    /**
     * Guards ReSyncInventory: it is BUSY only from marking products Fetching until the posted
     * UI-thread task has issued the query.
     */
    private AsyncHandlerState m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
    private boolean m_initialised = false;
    /**
     * Set by RequestInventorySync and read by Update; ReSyncInventory clears it once its loop
     * reaches the last product entry.
     */
    private boolean m_requireInventorySync = false;
    /**
     * True from RestorePurchases until onQueryPurchasesResponse arrives, so IsRestoreInProgress
     * covers that gap before m_purchasesToRestore is set.
     */
    private boolean m_requestingPurchasesToRestoreDetails = false;
    /**
     * Token given to the latest RequestPurchase; ProcessPurchases attaches it to purchases newer
     * than m_lastPurchaseRequestTimeMS.
     */
    protected String m_currentServerPurchaseToken = "";
    protected String m_currentPurchaseRequestSku = "";
    /**
     * Purchases older than this time are treated as restores. Initialise sets it, so anything
     * bought before start-up counts as restored until a purchase request moves it forward.
     */
    protected long m_lastPurchaseRequestTimeMS = 0;

    /**
     * Current reconnect delay; it doubles after each retry and goes back to the start value on a
     * successful setup.
     */
    private long m_reconnectMilliseconds = ReconnectTimer.StartTimeMs;

    /**
     * Purchases with a consume call in flight, used by ConsumePurchase to refuse a second consume
     * of the same purchase.
     */
    private final Set<Purchase> m_purchaseConsumptionInProcess = new HashSet<>();

    /**
     * SKU to details; a key maps to null from registration until onSkuDetailsResponse fills it.
     * Its key set is what gets queried, and it decides which response SKUs are accepted.
     */
    private final Map<String, SkuDetails> m_productList = new HashMap<>(64);
    /**
     * SKU to fetch state, kept in step with m_productList by RequestProductInfo and
     * onSkuDetailsResponse.
     */
    private final Map<String, ProductStateCode> m_productCodeList = new HashMap<>(64);

    /**
     * Order ID to purchase and server token; filled by ProcessPurchases and emptied one entry at a
     * time by ExtractPurchaseInfoFromPendingVerification.
     */
    protected Map<String, Pair<Purchase, String>> m_pendingVerificationPurchases = new HashMap<>(64);
    /**
     * Searched by order ID for RestoredPurchase verdicts; an entry is removed once a verdict has
     * matched it.
     */
    protected ArrayList<Purchase> m_pendingRestoreTransactions = new ArrayList<>();

    /**
     * Purchases returned by the last restore query; non-null means the restore waits for a SKU
     * sync before OnVerifyPurchaseToRestore or OnFailedPurchaseRestore.
     */
    private List<Purchase> m_purchasesToRestore;
    private BillingClient m_billingClient;

    /**
     * Returns the first SKU of a purchase, or "" when it has none; a purchase with SKUs [a, b]
     * logs an error and yields a.
     */
    public static String GetProductSkuID(Purchase purchase)
    {
        ArrayList<String> purchaseProductSkuList = purchase.getSkus();
        if (purchaseProductSkuList.size() == 0)
            return "";

        if (purchaseProductSkuList.size() > 1)
            HLOutput.LogError("HL_BILLING", "Purchase has been set up with multiple productSkuIDs.");

        return purchaseProductSkuList.get(0);
    }

    /**
     * Linear scan of m_pendingRestoreTransactions comparing order IDs. It returns null for a null
     * ID, skips null entries, and returns the first match.
     */
    private Purchase GetPurchaseFromPendingRestore(String orderID)
    {
        if (orderID == null)
            return null;

        for (int i = 0; i < m_pendingRestoreTransactions.size(); i++)
        {
            Purchase pendingVerificationPurchase = m_pendingRestoreTransactions.get(i);
            if (pendingVerificationPurchase != null && pendingVerificationPurchase.getOrderId().equals(orderID))
                return pendingVerificationPurchase;
        }
        return null;
    }

    /**
     * Looks up and removes the held purchase for a verdict, so a second verdict for the same key
     * finds nothing. The key is compared with order IDs in both branches, and the result pair
     * holds a null purchase and "" when nothing matches.
     */
    private Pair<Purchase, String> ExtractPurchaseInfoFromPendingVerification(String purchaseKey, ProvideContentSource contentSource)
    {
        String serverPurchaseToken = "";
        Purchase purchase = null;

        switch (contentSource)
        {
            case Purchase:
            {
                Pair<Purchase, String> pendingVerificationPair = m_pendingVerificationPurchases.get(purchaseKey);
                if (pendingVerificationPair != null)
                {
                    purchase = pendingVerificationPair.first;
                    serverPurchaseToken = pendingVerificationPair.second;

                    // Removing here makes each verified or declined purchase reach its callback at
                    // most once.
                    m_pendingVerificationPurchases.remove(purchaseKey);
                }
                break;
            }
            case RestoredPurchase:
            {
                purchase = GetPurchaseFromPendingRestore(purchaseKey);

                // Remove the transaction from pending restore.
                if (purchase != null)
                    m_pendingRestoreTransactions.remove(purchase);
                break;
            }

            // Reward has no held purchase, so it ends here and the caller sees a null purchase.
            default:
                HLOutput.Log("HL_BILLING", "ContentSource type not implemented: " + contentSource + ".");
                break;
        }
        return new Pair<>(purchase, serverPurchaseToken);
    }

    /**
     * Finishes a waiting restore with the sync outcome and then drops the list, ending
     * IsRestoreInProgress; it does nothing when no restore is waiting.
     */
    private void HandlePurchasesToRestorePostSync(boolean syncSuccessful)
    {
        if (m_purchasesToRestore == null)
            return;

        if (syncSuccessful)
            OnVerifyPurchaseToRestore(m_purchasesToRestore);
        else
            OnFailedPurchaseRestore();

        m_purchasesToRestore = null;
    }

    /**
     * Opens the Play purchase UI on the game activity and returns only the launch response code;
     * the purchase result arrives later in onPurchasesUpdated.
     */
    private int LaunchPurchaseFlow(SkuDetails skuDetails)
    {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = m_billingClient.launchBillingFlow(ActivityGame.GetActivity(), billingFlowParams);

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK)
            HLOutput.Log("HL_BILLING", "Billing flow launched successfully with response code OK");
        else
            HLOutput.LogWarning("HL_BILLING", "Unable to launch purchase flow. Response code=" + responseCode + ". Message=" + debugMessage);

        return responseCode;
    }

    /**
     * Moves every None product to Fetching, then starts one SKU-details query on the UI thread.
     * When nothing is None, a waiting restore is reported as successful right away, since all its
     * SKUs are already fetching or known.
     */
    private synchronized void ReSyncInventory()
    {
        if (m_aSyncHandlerState != AsyncHandlerState.STATE_INACTIVE)
            return;

        final List<String> queryList = new ArrayList<>(64);
        Iterator<Map.Entry<String, ProductStateCode>> productIterator = m_productCodeList.entrySet().iterator();
        while (productIterator.hasNext())
        {
            Map.Entry<String, ProductStateCode> entry = productIterator.next();

            if (entry.getValue() == ProductStateCode.None)
            {
                entry.setValue(ProductStateCode.Fetching);
                queryList.add(entry.getKey());
            }

            // The sync request is cleared once the last product has been visited
            if (!productIterator.hasNext())
                m_requireInventorySync = false;
        }

        if (!queryList.isEmpty())
        {
            HLOutput.Log("HL_BILLING", "Queued up " + queryList.size() + " entries.");
            // Set before posting, so a call made before the UI task runs returns early instead of
            // queueing a second query.
            m_aSyncHandlerState = AsyncHandlerState.STATE_BUSY;
            ActivityGame.GetActivity().runOnUiThread(new Runnable()
            {
                @Override
                public synchronized void run()
                {
                    try
                    {
                        // The query sends every key in m_productList, not just the entries
                        // collected in queryList.
                        Set<String> keys = m_productList.keySet();
                        ArrayList<String> skuListQuery = new ArrayList<>(keys);
                        QuerySkuDetailsAsync(skuListQuery);
                    }
                    catch (IllegalStateException ise)
                    {
                        HLOutput.Log("HL_BILLING", "Error starting ASync Store update - " + ise.getMessage());
                        // Only the entries this call moved to Fetching go back to None, so the
                        // next sync picks them up again.
                        for (String key : queryList)
                        {
                            m_productCodeList.put(key, ProductStateCode.None);
                        }
                        HandlePurchasesToRestorePostSync(false);
                    }
                    finally
                    {
                        // Resets the state as soon as the query has been issued or has failed, not
                        // when its answer arrives.
                        m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
                    }
                }
            });
        }
        else
        {
            // No product needed fetching, so a waiting restore can go ahead at once.
            HandlePurchasesToRestorePostSync(true);
        }
    }

    private void RetryBillingServiceConnection(BillingClientStateListener mBillingClientStateListener)
    {
        Runnable retryRunnable = () -> m_billingClient.startConnection(mBillingClientStateListener);

        // With a 1000 ms start the delays run 1000, 2000, 4000 and so on up to 512000. The next
        // doubling to 1024000 is capped at 900000, and every later retry also waits 900000 ms.
        Handler.postDelayed(retryRunnable, m_reconnectMilliseconds);

        //Exponentially backing off.
        m_reconnectMilliseconds = Math.min(m_reconnectMilliseconds * 2, ReconnectTimer.MaxTimeMs);
    }

    /**
     * Acknowledges a purchase unless it is already acknowledged. On any non-OK answer it tries
     * again after 5000 ms, without a retry limit.
     */
    public void AcknowledgePurchase(final Purchase purchase, final String serverPurchaseToken)
    {
        if (purchase.isAcknowledged())
        {
            HLOutput.Log("HL_BILLING", "The purchase is already acknowledged. Granting the user their content.");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        AcknowledgePurchaseResponseListener listener = billingResult ->
        {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK)
            {
                HLOutput.LogWarning("HL_BILLING", "Acknowledging purchase [" + GetProductSkuID(purchase) + "] has failed. Response code=" + responseCode + ". Message=" + billingResult.getDebugMessage());

                Handler.postDelayed(() -> AcknowledgePurchase(purchase, serverPurchaseToken), 5000);
            }
        };

        m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Consumes a purchase so it can be bought again, retrying every 5000 ms on failure. The
     * in-process set stops duplicate consume calls for the same purchase while one is outstanding.
     */
    protected void ConsumePurchase(final Purchase purchase, final String serverPurchaseToken)
    {
        if (m_purchaseConsumptionInProcess.contains(purchase))
        {
            HLOutput.LogWarning("HL_BILLING", "Purchase is already being consumed. SKU=" + GetProductSkuID(purchase));
            return;
        }

        m_purchaseConsumptionInProcess.add(purchase);

        String purchaseToken = purchase.getPurchaseToken();
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        ConsumeResponseListener listener = (billingResult, purchaseToken1) ->
        {
            // Removed before checking the result so that the delayed retry below is not refused by
            // the duplicate check.
            m_purchaseConsumptionInProcess.remove(purchase);

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            if (responseCode != BillingClient.BillingResponseCode.OK)
            {
                HLOutput.LogWarning("Unable to consume purchase. Response code=" + responseCode + ". Message=" + debugMessage);

                Handler.postDelayed(() -> ConsumePurchase(purchase, serverPurchaseToken), 5000);
            }
        };

        m_billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Returns null both for unknown SKUs and for registered ones whose details have not arrived
     * yet.
     */
    public SkuDetails GetSkuDetails(String productSkuName)
    {
        return m_productList.get(productSkuName);
    }

    /**
     * Builds the client once with this object as purchase listener and pending purchases enabled,
     * then starts connecting. A second call is ignored.
     */
    public void Initialise(Context context)
    {
        if (m_initialised)
            return;

        BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                HLOutput.Log("HL_BILLING", "[onBillingSetupFinished] ResponseCode=" + responseCode + ". Message=" + debugMessage);

                if (responseCode == BillingClient.BillingResponseCode.OK)
                {
                    //On successful connection our reconnection delay is reset
                    m_reconnectMilliseconds = ReconnectTimer.StartTimeMs;
                }
                else
                {
                    // A failed setup takes the same backoff path as a disconnect, reusing this
                    // listener for the retry.
                    RetryBillingServiceConnection(this);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                RetryBillingServiceConnection(this);
            }
        };

        m_billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        m_billingClient.startConnection(mBillingClientStateListener);

        // Marks start-up time so that purchases already owned at launch are handled as restores in
        // ProcessPurchases.
        m_lastPurchaseRequestTimeMS = System.currentTimeMillis();
        m_initialised = true;
    }

    protected boolean IsBillingClientConnected()
    {
        return m_billingClient != null && m_billingClient.isReady();
    }

    public boolean IsInitialised()
    {
        return m_initialised;
    }

    /**
     * True from RestorePurchases until the query answers, and after that while the returned
     * purchases wait for a SKU sync.
     */
    public boolean IsRestoreInProgress()
    {
        return m_purchasesToRestore != null || m_requestingPurchasesToRestoreDetails;
    }

    /**
     * Sorts each purchase by state. A PURCHASED one is held by order ID with its server token and
     * reported as successful, and a PENDING one is reported with the current token.
     */
    protected void ProcessPurchases(List<Purchase> purchasesList)
    {
        if (purchasesList == null || purchasesList.isEmpty())
        {
            HLOutput.Log("HL_BILLING", "[processPurchases] Process purchases is called on an empty or null list.");
            return;
        }

        for (Purchase purchase : purchasesList)
        {
            int purchaseState = purchase.getPurchaseState();

            switch (purchaseState)
            {
                case Purchase.PurchaseState.PURCHASED:
                {
                    // With a last request at 5000 ms, a purchase made at 4000 ms is a restore and
                    // gets ""; one made at 6000 ms gets m_currentServerPurchaseToken.
                    final boolean isRestoreFlow = purchase.getPurchaseTime() < m_lastPurchaseRequestTimeMS;
                    final String serverPurchaseToken = isRestoreFlow ? "" : m_currentServerPurchaseToken;

                    // A repeated order ID replaces the earlier entry, so only the latest token is
                    // kept for that order.
                    m_pendingVerificationPurchases.put(purchase.getOrderId(), new Pair<>(purchase, serverPurchaseToken));

                    OnSuccessfulPurchase(purchase, serverPurchaseToken);

                    break;
                }
                case Purchase.PurchaseState.PENDING:
                {
                    OnPendingPurchase(purchase, m_currentServerPurchaseToken);
                    break;
                }
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                {
                    HLOutput.LogWarning("HL_BILLING", "Processing purchase with  invalid UNSPECIFIED_STATE");
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }

    /**
     * Queries in-app SKU details; the answer goes to onSkuDetailsResponse on this object.
     */
    protected void QuerySkuDetailsAsync(List<String> productSkuList)
    {
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(productSkuList)
                .build();

        m_billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    protected void RequestInventorySync()
    {
        if (!m_requireInventorySync)
            m_requireInventorySync = true;
    }

    /**
     * Returns Error when SLGlobal.IsConnected() is false or the service is not initialised, and
     * the stored state for a known SKU. An empty name returns None without being registered. A new
     * SKU is registered as None with null details so the next sync queries it.
     */
    protected ProductStateCode RequestProductInfo(String productSkuName)
    {
        if (!SLGlobal.IsConnected() || !m_initialised)
            return ProductStateCode.Error;

        if (m_productCodeList.containsKey(productSkuName))
            return m_productCodeList.get(productSkuName);

        if (productSkuName.equals(""))
            return ProductStateCode.None;

        m_productCodeList.put(productSkuName, ProductStateCode.None);
        // The null placeholder puts the SKU in the query key set and lets onSkuDetailsResponse
        // accept its details.
        m_productList.put(productSkuName, null);

        return ProductStateCode.None;
    }

    /**
     * Fails without launching when the SKU's details have not been fetched yet. Otherwise it
     * records the token, SKU and request time, then returns whether the purchase UI opened.
     */
    protected boolean RequestPurchase(String purchaseSku, int purchasePrice, String serverPurchaseToken)
    {
        SkuDetails skuDetails = GetSkuDetails(purchaseSku);
        if (skuDetails == null)
        {
            HLOutput.LogError("HL_BILLING", "The details for SKU: " + purchaseSku + " could not be retrieved.");
            return false;
        }

        // These are stored before launching because onPurchasesUpdated reads them when the result
        // comes back.
        m_currentServerPurchaseToken = serverPurchaseToken;
        m_currentPurchaseRequestSku = purchaseSku;
        m_lastPurchaseRequestTimeMS = System.currentTimeMillis();

        int purchaseLaunchResult = LaunchPurchaseFlow(skuDetails);
        if (purchaseLaunchResult != BillingClient.BillingResponseCode.OK)
        {
            m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
            return false;
        }

        return true;
    }

    /**
     * Sets every known SKU back to None and requests a sync, so the next Update queries them all
     * again.
     */
    protected synchronized void ResetProductInfo()
    {
        for (Map.Entry<String, ProductStateCode> entry : m_productCodeList.entrySet())
        {
            entry.setValue(ProductStateCode.None);
        }

        RequestInventorySync();
    }

    /**
     * Starts a restore by querying owned in-app purchases. It is ignored while one is in progress
     * and fails at once through OnFailedPurchaseRestore when the client is not ready.
     */
    public void RestorePurchases()
    {
        if (IsRestoreInProgress())
            return;

        HLOutput.Log("HL_BILLING", "Refreshing purchases.");
        if (!IsBillingClientConnected())
        {
            HLOutput.Log("HL_BILLING", "Restore transactions failed! Billing not supported.");
            OnFailedPurchaseRestore();
            return;
        }

        // Set before the async call so that IsRestoreInProgress blocks a second restore until the
        // answer arrives.
        m_requestingPurchasesToRestoreDetails = true;
        m_billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    public void ShutDown()
    {
        if (m_billingClient != null)
        {
            m_billingClient.endConnection();
        }
    }

    /**
     * Removes the held purchase for this key and source and reports it as declined; it only logs
     * when nothing is held.
     */
    public void StoreReceiptDeclined(String productSkuName, ProvideContentSource contentSource)
    {
        Pair<Purchase, String> pendingVerificationDetails = ExtractPurchaseInfoFromPendingVerification(productSkuName, contentSource);
        Purchase purchase = pendingVerificationDetails.first;
        String serverPurchaseToken = pendingVerificationDetails.second;

        if (purchase == null)
        {
            HLOutput.Log("HL_BILLING", "Failed to find paymentRecord with sku " + productSkuName + " for content source " + contentSource + ".");
            return;
        }

        OnDeclinedReceipt(purchase, contentSource, serverPurchaseToken);
    }

    /**
     * Removes the held purchase for this key and source and reports it as verified; it only logs
     * when nothing is held.
     */
    public void StoreReceiptVerified(String productSkuName, ProvideContentSource contentSource)
    {
        Pair<Purchase, String> pendingVerificationDetails = ExtractPurchaseInfoFromPendingVerification(productSkuName, contentSource);
        Purchase purchase = pendingVerificationDetails.first;
        String serverPurchaseToken = pendingVerificationDetails.second;

        if (purchase == null)
        {
            HLOutput.Log("HL_BILLING", "Failed to find purchase with sku " + productSkuName + " for content source " + contentSource + ". Will not receive contents.");
            return;
        }

        OnVerifiedReceipt(purchase, contentSource, serverPurchaseToken);
    }

    /**
     * Starts a background SKU sync only when initialised, connected, a sync was requested and no
     * sync is being started.
     */
    public void Update()
    {
        if (!m_initialised)
            return;

        if (!IsBillingClientConnected())
            return;

        // Sync data in the background if there are no pending tasks.
        if (m_requireInventorySync && m_aSyncHandlerState == AsyncHandlerState.STATE_INACTIVE)
        {
            ReSyncInventory();
        }
    }

    /**
     * Routes the Play purchase result: OK with purchases goes to ProcessPurchases, and each
     * failure code becomes a PaymentErrorCode for OnFailedPayment.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList)
    {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode)
        {
            case BillingClient.BillingResponseCode.OK:
            {
                if (purchasesList == null || purchasesList.isEmpty())
                {
                    HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] List of purchases is null or empty and billing response was OK.");
                    return;
                }
            }

            // The OK case falls through its block to here, so only an OK response with a non-empty
            // list reaches ProcessPurchases.
            ProcessPurchases(purchasesList);
            return;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            {
                OnFailedPayment(PaymentErrorCode.PaymentNotAllowed);
                HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] User already owns this item.");
                break;
            }

            case BillingClient.BillingResponseCode.USER_CANCELED:
            {
                OnFailedPayment(PaymentErrorCode.PaymentCancelled);
                HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] User canceled the purchase.");
                break;
            }

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            {
                OnFailedPayment(PaymentErrorCode.PaymentInvalid);
                HLOutput.LogError("HL_BILLING", "[onPurchasesUpdated] Developer error. Google Play does not recognize this configuration." +
                        "Make sure you have configured the application correctly in the +\n" +
                        "Google Play Console. The SKU product ID must match and the APK you +\n" +
                        "are using must be signed with release keys.");
                break;
            }

            default:
            {
                OnFailedPayment(PaymentErrorCode.Unknown);
                HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] BillingResult ResponseCode=" + responseCode + ". Message=" + billingResult.getDebugMessage() + ".");
                break;
            }
        }
    }

    /**
     * Stores the owned purchases for restore, registers each of their SKUs and requests a sync.
     * The restore result is then reported after onSkuDetailsResponse, or directly by
     * ReSyncInventory when nothing needs fetching.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList)
    {
        // Cleared before the code check, so on a non-OK answer no restore is in progress any more.
        m_requestingPurchasesToRestoreDetails = false;

        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK)
            return;

        m_purchasesToRestore = purchasesList;

        // A purchase without SKUs gives "", which RequestProductInfo does not register.
        for (Purchase purchase : purchasesList)
            RequestProductInfo(GetProductSkuID(purchase));

        RequestInventorySync();
    }

    /**
     * Stores details for SKUs that are already registered, marks them Done and notifies the
     * subclass. Any returned details end a waiting restore as success, and ERROR or another code
     * ends it as failure.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
    {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode)
        {
            case BillingClient.BillingResponseCode.OK:
            {
                HLOutput.Log("HL_BILLING", "[onSkuDetailsResponse] ResponseCode=" + responseCode + " Message=" + debugMessage);
                if (skuDetailsList == null || skuDetailsList.isEmpty())
                {
                    HLOutput.Log("HL_BILLING", "[onSkuDetailsResponse] SKU details list is null or empty. Validate if the requested SKUs are correctly set-up in the Google Play back-end.");
                }
                else
                {
                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        String productSkuID = skuDetails.getSku();
                        // SKUs never registered through RequestProductInfo are only logged and not
                        // stored.
                        if (m_productList.containsKey(productSkuID))
                        {
                            m_productCodeList.put(productSkuID, ProductStateCode.Done);
                            m_productList.put(productSkuID, skuDetails);

                            OnProductStateChanged(productSkuID);
                        }
                        else
                        {
                            HLOutput.LogWarning("HL_BILLING", "[onSkuDetailsResponse] Unknown SKU " + productSkuID);
                        }
                    }

                    // Reached only when some details came back; an OK answer with an empty list
                    // leaves a waiting restore for a later sync.
                    HandlePurchasesToRestorePostSync(true);
                }
                break;
            }

            case BillingClient.BillingResponseCode.ERROR:
            {
                HLOutput.LogError("HL_BILLING", "[onSkuDetailsResponse] ResponseCode=" + responseCode + " Message=" + debugMessage);

                // A failed details query also fails any waiting restore, and that restore's list
                // is then discarded.
                HandlePurchasesToRestorePostSync(false);
                break;
            }

            default:
            {
                HLOutput.Log("HL_BILLING", "[onSkuDetailsResponse] ResponseCode=" + responseCode + " Message=" + debugMessage);
                HandlePurchasesToRestorePostSync(false);
                break;
            }
        }
    }
}
