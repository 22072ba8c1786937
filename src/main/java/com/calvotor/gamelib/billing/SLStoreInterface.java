/*
 * Bridges a game engine's string and int calls to the shared billing service, flattening product
 * details and transactions into primitive getters. Unity_GetProductInfo caches the SkuDetails it
 * fetches, and the Unity_GetProductInfo* getters then read fields from that cache. Likewise,
 * Unity_TransactionPop takes one transaction off the service's list into s_lastTransaction, and
 * the Unity_Transaction* getters read from it. Both caches are static and only replaced by those
 * two calls, so each batch of getters describes whatever was fetched or popped last. Unity_Update
 * pushes the game's readiness flag to the service before running its update step.
 */
package com.calvotor.gamelib.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calvotor.gamelib.ActivityGame;

import hardlight.hlcore.HLOutput;

import java.util.ArrayList;

public final class SLStoreInterface {

    /**
     * Stays null until Unity_GetProductInfo runs, and becomes null again if the service has no
     * details for the requested id.
     */
    private static SkuDetails   s_lastProduct;
    /**
     * Holds the transaction most recently removed by Unity_TransactionPop.
     */
    private static DashBillingService.Transaction    s_lastTransaction;

    /**
     * Returns an empty string instead of throwing when the index is outside the pending restore
     * list. For example, with two pending purchases, index 2 gives "".
     */
    public static String GetPendingRestoreTransaction(int i) {
        ArrayList<Purchase> restoreList = ActivityGame.s_billingService.GetPendingRestoreTransactions();

        if (i < 0 || i >= restoreList.size()) {
            return "";
        }

        return DashBillingService.ConvertPurchaseToJson(restoreList.get(i), "");
    }

    public static int GetPendingRestoredPurchasesCount() {
        return ActivityGame.s_billingService.GetPendingRestoreTransactions().size();
    }

    /**
     * Returns the ordinal of the service's product state and separately caches the SkuDetails for
     * the id. Call it before reading any of the Unity_GetProductInfo* values.
     */
    public static int Unity_GetProductInfo(String storeID) {
        ProductStateCode productData = ActivityGame.s_billingService.RequestProductInfo(storeID);
        s_lastProduct = ActivityGame.s_billingService.GetSkuDetails(storeID);
        return productData.ordinal();
    }

    /**
     * Like the other product getters, this returns an empty string rather than failing when no
     * details are cached.
     */
    public static String Unity_GetProductInfoCurrencyCode() {
        if (s_lastProduct != null) {
            return s_lastProduct.getPriceCurrencyCode();
        }
        return "";
    }

    public static String Unity_GetProductInfoDesc() {
        if (s_lastProduct != null) {
            return s_lastProduct.getDescription();
        }
        return "";
    }

    public static String Unity_GetProductInfoName() {
        if (s_lastProduct != null) {
            return s_lastProduct.getTitle();
        }
        return "";
    }

    public static String Unity_GetProductInfoNumericalPrice() {
        if (s_lastProduct != null) {
            return DashBillingService.GetNumericalPrice(s_lastProduct);
        }
        return "";
    }

    public static String Unity_GetProductInfoPrice() {
        if (s_lastProduct != null) {
            return s_lastProduct.getPrice();
        }
        return "";
    }

    public static boolean Unity_IsInitialised() {
        return ActivityGame.s_billingService.IsInitialised();
    }

    public static void Unity_ProcessOutstandingPurchases() {
    }

    /**
     * The int selects the content source: 0 is Purchase, 1 is RestoredPurchase and 2 is Reward.
     * Any other value is only logged, and the service is not told.
     */
    public static void Unity_ReceiptDeclined(String productID, int i) {
        switch (i) {
            case 0:
                ActivityGame.s_billingService.StoreReceiptDeclined(productID, ProvideContentSource.Purchase);
                return;
            case 1:
                ActivityGame.s_billingService.StoreReceiptDeclined(productID, ProvideContentSource.RestoredPurchase);
                return;
            case 2:
                ActivityGame.s_billingService.StoreReceiptDeclined(productID, ProvideContentSource.Reward);
                return;
            default:
                HLOutput.LogError("hlnotifications", "No valid content source provided for Store receipt. Will not be able to handle " + i + ".");
                return;
        }
    }

    /**
     * Uses the same int-to-source mapping as Unity_ReceiptDeclined, and logs without notifying the
     * service for values outside 0 to 2.
     */
    public static void Unity_ReceiptVerified(String productID, int i) {
        switch (i) {
            case 0:
                ActivityGame.s_billingService.StoreReceiptVerified(productID, ProvideContentSource.Purchase);
                return;
            case 1:
                ActivityGame.s_billingService.StoreReceiptVerified(productID, ProvideContentSource.RestoredPurchase);
                return;
            case 2:
                ActivityGame.s_billingService.StoreReceiptVerified(productID, ProvideContentSource.Reward);
                return;
            default:
                HLOutput.LogError("hlnotifications", "No valid content source provided for Unity_ receipt. Will not be able to handle " + i + ".");
                return;
        }
    }

    public static void Unity_RefreshInventory() {
        ActivityGame.s_billingService.RequestInventorySync();
    }

    /**
     * The quantity-like int is passed as the middle argument and the server id last, which is a
     * different order from this method's own parameters.
     */
    public static boolean Unity_RequestPayment(String productID, String serverProductID, int i) {
        return ActivityGame.s_billingService.RequestPurchase(productID, i, serverProductID);
    }

    public static void Unity_Reset() {
        ActivityGame.s_billingService.ResetProductInfo();
    }

    public static void Unity_RestorePurchases() {
        ActivityGame.s_billingService.RestorePurchases();
    }

    public static void Unity_RestoredPurchasesVerificationCompleted() {
        HLOutput.Log("HL_BILLING", "Calling method RestorePurchasesCompleted");
    }

    public static void Unity_RestoredPurchasesVerificationStarted() {
        HLOutput.Log("HL_BILLING", "Calling method Unity_RestorePurchasesStarted");
    }

    public static void Unity_Start() {
    }

    /**
     * The Unity_Transaction* getters and Unity_VerificationKey all dereference s_lastTransaction,
     * so at least one Unity_TransactionPop must have found a transaction first.
     */
    public static String Unity_TransactionDashServerToken() {
        return s_lastTransaction.serverPurchaseToken;
    }

    public static int Unity_TransactionError() {
        return s_lastTransaction.errorCode.ordinal();
    }

    public static String Unity_TransactionID() {
        return s_lastTransaction.transactionID;
    }

    /**
     * Takes the newest transaction from the end of the list, so a backlog is drained last-in
     * first-out. A return of 0 means either that the list was empty, in which case
     * s_lastTransaction keeps the earlier one, or that the popped transaction failed.
     */
    public static int Unity_TransactionPop() {
        int size = ActivityGame.s_billingService.GetTransactions().size();
        if (size > 0) {
            s_lastTransaction = ActivityGame.s_billingService.GetTransactions().remove(size - 1);
            return s_lastTransaction.success ? 1 : 0;
        }
        return 0;
    }

    public static String Unity_TransactionProductID() {
        return s_lastTransaction.productID;
    }

    public static int Unity_TransactionQuantity() {
        return s_lastTransaction.quantity;
    }

    public static int Unity_TransactionType() {
        return s_lastTransaction.contentSource.ordinal();
    }

    /**
     * The flag is stored before DashUpdate runs so that this update already sees the game's
     * current readiness. The method is synchronized, so concurrent calls run one at a time.
     */
    public static synchronized int Unity_Update(boolean bGameReadyForPurchaseNotification) {
        ActivityGame.s_billingService.IsGameReadyForPurchaseNotification = bGameReadyForPurchaseNotification;
        return ActivityGame.s_billingService.DashUpdate();
    }

    public static String Unity_VerificationKey() {
        return s_lastTransaction.verificationKey;
    }

}
