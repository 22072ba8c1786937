/*
 * Tests the store bridge that Unity calls through SLStoreInterface, using the billing service
 * ActivityGame creates at setup. With no store, every query comes back empty and a restore fails.
 * pay() puts PaidStore into the service's private m_billingClient by reflection, so product
 * details, purchases, receipt checks, consumption and acknowledgement can then be followed.
 * Purchases are driven by calling onPurchasesUpdated directly. What reaches the game is read from
 * the PlugIns messages in UnityPlayer.s_messages and from the transaction queue that
 * Unity_TransactionPop empties.
 */
package com.calvotor.gamelib.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvotor.gamelib.ActivityGame;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying and restoring, through the billing service that ActivityGame starts. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
  /** A paying store for the tests alone: it owns what the test gives it and records each call. */
  static class PaidStore extends BillingClient
  {
    /**
     * Purchases handed to queryPurchasesAsync, which is what a restore sees; tests add to it
     * before restoring.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Log of flow, consume and acknowledge calls in order, with each purchase token, so tests can
     * check that every purchase was consumed or acknowledged exactly once.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * Builds a result that carries only a response code; the tests also use it to feed
     * onPurchasesUpdated.
     */
    static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    public boolean isReady() { return true; }
    public int getConnectionState() { return ConnectionState.CONNECTED; }
    public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { calls.add("flow"); return result(BillingResponseCode.OK); }
    /**
     * Returns null for the synchronous query; purchases are served only through
     * queryPurchasesAsync.
     */
    public Purchase.PurchasesResult queryPurchases(String type) { return null; }
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
      calls.add("acknowledge " + params.getPurchaseToken());
      // Answers synchronously with OK, so the service's follow-up work runs inside the caller's
      // own call.
      listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
      calls.add("consume " + params.getPurchaseToken());
      // Reports OK with the same token, synchronously, the same way acknowledgement does.
      listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }
    public void endConnection() {}
    public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {}
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {}
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener)
    {
      listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
    }
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
      // Makes one inapp product for each requested id, priced $1.99 as 1990000 micros, which is
      // why the numeric price read back later is 1.99.
      List<SkuDetails> details = new ArrayList<>();
      try {
        for (String sku : params.getSkusList())
          details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$1.99\","
              + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"T " + sku + "\",\"description\":\"D\"}"));
      } catch (Exception e) {
        // SkuDetails parsing throws a checked exception, so it is wrapped to keep the overridden
        // signature.
        throw new RuntimeException(e);
      }
      listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }
    /**
     * Sends no connection callback; isReady already reports true.
     */
    public void startConnection(BillingClientStateListener listener) {}
  }

  /**
   * Builds an unacknowledged purchased item (state 0) with a fixed signature. The time is in
   * milliseconds: tests pass a future time for a fresh purchase and 1000 for an old owned one.
   */
  static Purchase purchase(String order, String sku, String token, long time) throws Exception
  {
    return new Purchase("{\"orderId\":\"" + order + "\",\"packageName\":\"com.calvotor.sonicdash\",\"productId\":\"" + sku
        + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "sig");
  }

  /**
   * Collects the argument of every message sent to the PlugIns object with the given method, in
   * the order they were sent.
   */
  static List<String> messages(String method)
  {
    List<String> texts = new ArrayList<>();
    for (String[] m : UnityPlayer.s_messages)
      if (m[0].equals("PlugIns") && m[1].equals(method))
        texts.add(m[2]);
    return texts;
  }

  PaidStore m_store;

  @Before
  public void start()
  {
    UnityPlayer.s_messages.clear();
    // Building the activity starts the billing service; on this device it finds no store, which
    // the first test relies on.
    Robolectric.buildActivity(ActivityGame.class).setup();
  }

  /** Puts the paying store in place of the client that found no store on this device. */
  void pay() throws Exception
  {
    m_store = new PaidStore();
    // The client field is private, so it is replaced by reflection; renaming m_billingClient
    // breaks every paid test.
    Field client = HLBillingService.class.getDeclaredField("m_billingClient");
    client.setAccessible(true);
    client.set(ActivityGame.s_billingService, m_store);
  }

  @Test
  public void withNoStoreNothingIsSoldOrRestored()
  {
    // The store reports itself initialised even when no client can sell.
    assertTrue(SLStoreInterface.Unity_IsInitialised());
    assertEquals(ProductStateCode.None.ordinal(), SLStoreInterface.Unity_GetProductInfo("rings_pack_1"));
    SLStoreInterface.Unity_RefreshInventory();
    assertEquals(0, SLStoreInterface.Unity_Update(true));
    assertEquals("", SLStoreInterface.Unity_GetProductInfoPrice());
    // A payment request is refused outright and no transaction is queued, so the pop below returns
    // 0.
    assertFalse(SLStoreInterface.Unity_RequestPayment("rings_pack_1", "server-1", 99));
    assertEquals(0, SLStoreInterface.Unity_TransactionPop());

    SLStoreInterface.Unity_RestorePurchases();
    // A failed restore sends RestorePurchasesFailed with an empty argument and leaves no pending
    // restored purchases.
    assertEquals(Arrays.asList(""), messages("RestorePurchasesFailed"));
    assertEquals(0, SLStoreInterface.GetPendingRestoredPurchasesCount());
  }

  @Test
  public void aPaidPurchaseIsVerifiedConsumedAndQueued() throws Exception
  {
    pay();
    // The product is asked about, the inventory refreshed and the service updated; only after this
    // sequence is its state Done, with the store's price.
    SLStoreInterface.Unity_GetProductInfo("rings_pack_1");
    SLStoreInterface.Unity_RefreshInventory();
    SLStoreInterface.Unity_Update(true);
    assertEquals(Arrays.asList("rings_pack_1"), messages("ProductStateChanged"));
    assertEquals(ProductStateCode.Done.ordinal(), SLStoreInterface.Unity_GetProductInfo("rings_pack_1"));
    assertEquals("1.99", SLStoreInterface.Unity_GetProductInfoNumericalPrice());

    // The request launches the flow, logged as "flow", and keeps the server token, which later
    // appears in the receipt.
    assertTrue(SLStoreInterface.Unity_RequestPayment("rings_pack_1", "server-1", 99));
    Purchase bought = purchase("GPA.1", "rings_pack_1", "tok-1", System.currentTimeMillis() + 1000);
    // Delivers the purchase result by hand, as the store would: OK with one item.
    ActivityGame.s_billingService.onPurchasesUpdated(PaidStore.result(BillingClient.BillingResponseCode.OK), Arrays.asList(bought));

    // The receipt sent for verification is JSON; its m_receipt field is the purchase's original
    // JSON in Base64.
    JSONObject receipt = new JSONObject(messages("VerifySuccessfulPurchase").get(0));
    assertEquals("rings_pack_1", receipt.getString("m_sku"));
    assertEquals("server-1", receipt.getString("m_dashServerPurchaseToken"));
    assertEquals(bought.getOriginalJson(), new String(Base64.getDecoder().decode(receipt.getString("m_receipt"))));

    SLStoreInterface.Unity_ReceiptVerified("GPA.1", 0);
    // A second verification of the same order id must not consume again, so calls keeps a single
    // consume.
    SLStoreInterface.Unity_ReceiptVerified("GPA.1", 0);
    assertEquals(Arrays.asList("flow", "consume tok-1"), m_store.calls);
    // Update returns 1 while a completed transaction waits; once that transaction is popped, the
    // next update returns 0.
    assertEquals(1, SLStoreInterface.Unity_Update(true));
    assertEquals(1, SLStoreInterface.Unity_TransactionPop());
    assertEquals("rings_pack_1", SLStoreInterface.Unity_TransactionProductID());
    assertEquals("server-1", SLStoreInterface.Unity_TransactionDashServerToken());
    assertEquals("GPA.1", SLStoreInterface.Unity_TransactionID());
    assertEquals(0, SLStoreInterface.Unity_Update(true));
  }

  @Test
  public void failuresReachTheGameAsFailedTransactions() throws Exception
  {
    pay();
    // A cancelled flow with no purchases queues a failed transaction: pop returns 0 and the error
    // reads PaymentCancelled.
    ActivityGame.s_billingService.onPurchasesUpdated(PaidStore.result(BillingClient.BillingResponseCode.USER_CANCELED), null);
    assertEquals(0, SLStoreInterface.Unity_TransactionPop());
    assertEquals(PaymentErrorCode.PaymentCancelled.ordinal(), SLStoreInterface.Unity_TransactionError());

    ActivityGame.s_billingService.onPurchasesUpdated(PaidStore.result(BillingClient.BillingResponseCode.OK),
        Arrays.asList(purchase("GPA.2", "rings_pack_1", "tok-2", System.currentTimeMillis() + 1000)));
    // A declined receipt still consumes the token, and the game gets InvalidReceipt.
    SLStoreInterface.Unity_ReceiptDeclined("GPA.2", 0);
    assertEquals(Arrays.asList("consume tok-2"), m_store.calls);
    assertEquals(0, SLStoreInterface.Unity_TransactionPop());
    assertEquals(PaymentErrorCode.InvalidReceipt.ordinal(), SLStoreInterface.Unity_TransactionError());

    // A purchase that arrives while the game is not ready asks it to restore instead.
    SLStoreInterface.Unity_Update(false);
    ActivityGame.s_billingService.onPurchasesUpdated(PaidStore.result(BillingClient.BillingResponseCode.OK),
        Arrays.asList(purchase("GPA.3", "rings_pack_1", "tok-3", System.currentTimeMillis() + 1000)));
    assertEquals(Arrays.asList(""), messages("NeedToRestorePurchases"));
    // The purchase queued nothing while the game was not ready, so Update returns 0.
    assertEquals(0, SLStoreInterface.Unity_Update(false));
  }

  @Test
  public void aRestoreHoldsManagedItemsForTheGameAndVerifiesTheRest() throws Exception
  {
    pay();
    // The sdcontent_doubler purchase is held for the game as a pending restore. The rings_pack_1
    // purchase is sent to verification, and its server token is empty.
    m_store.owned.add(purchase("GPA.4", "sdcontent_doubler", "tok-4", 1000));
    m_store.owned.add(purchase("GPA.5", "rings_pack_1", "tok-5", 1000));
    SLStoreInterface.Unity_RestorePurchases();
    SLStoreInterface.Unity_Update(true);

    assertEquals(Arrays.asList(""), messages("VerifyPurchasesToRestore"));
    assertEquals(1, SLStoreInterface.GetPendingRestoredPurchasesCount());
    assertEquals("sdcontent_doubler", new JSONObject(SLStoreInterface.GetPendingRestoreTransaction(0)).getString("m_sku"));
    assertEquals("", new JSONObject(messages("VerifySuccessfulPurchase").get(0)).getString("m_dashServerPurchaseToken"));

    // Verifying the held item acknowledges it rather than consuming it. It also removes the item
    // from the pending list and queues a restored-purchase transaction.
    SLStoreInterface.Unity_ReceiptVerified("GPA.4", 1);
    assertEquals(Arrays.asList("acknowledge tok-4"), m_store.calls);
    assertEquals(0, SLStoreInterface.GetPendingRestoredPurchasesCount());
    assertEquals(1, SLStoreInterface.Unity_TransactionPop());
    assertEquals(ProvideContentSource.RestoredPurchase.ordinal(), SLStoreInterface.Unity_TransactionType());
  }
}
